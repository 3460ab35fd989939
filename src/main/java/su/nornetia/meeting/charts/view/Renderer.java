package su.nornetia.meeting.charts.view;

import android.graphics.Canvas;

import su.nornetia.meeting.charts.model.ChartAdapter;

/**
 * Базовый класс для рендеров
 * <p>
 * В его задачи входит подготовка данных для отрисовки
 */

public abstract class Renderer {
    /**
     * Each transition lasts 500 ms unless changed.
     */
    private static final long DEFAULT_TRANSITION_TIME_MS = 500;

    private long transitionStartTimeMs;
    private long transitionEndTimeMs;
    private long transitionDelay;
    private long transitionTimeMs = DEFAULT_TRANSITION_TIME_MS;
    /**
     * Smoothstep 3k² - 2k³ maps 0 to 0, 0.5 to 0.5 and 1 to 1, easing in and out.
     */
    private Interpolator interpolator = new HermiteInterpolator();
    private Model targetModel;
    private Model actualModel;
    /**
     * actual is the starting state, target is built from the new data, and temp holds the blended
     * frame.
     */
    private Model tempModel;

    protected interface Model {
        void setAsMergeResult(Model a, Model b, Interpolator interpolator, float k);

        void resetToInitialState();

        void draw(Canvas canvas, Styler styler);
    }

    protected interface Interpolator {
        float interpolate(float a, float b, float k);
    }

    private class HermiteInterpolator implements Interpolator {
        @Override
        public float interpolate(float a, float b, float k) {
            return a + (b - a) * hermite(k);
        }

        private float hermite(float i) {
            return 3 * i * i - 2 * i * i * i;
        }
    }

    /**
     * Progress is linear in wall time: 250 ms into 500 ms gives 0.5. It is 0 during the delay and
     * 1 after the end. Before any sync both times are 0, so it is 1.
     */
    public float getTransitionProgress() {
        long currentTimeMs = System.currentTimeMillis();
        if (currentTimeMs >= transitionEndTimeMs) {
            return 1;
        }
        if (currentTimeMs <= transitionStartTimeMs) {
            return 0;
        }
        return 1 - (float) (transitionEndTimeMs - currentTimeMs) / transitionTimeMs;
    }

    public void setTransitionDelayMs(long transitionDelay) {
        this.transitionDelay = transitionDelay;
    }

    public void draw(Canvas canvas, Styler styler) {
        float progress = getTransitionProgress();
        // Requires an earlier sync. Otherwise actualModel is null.
        if (progress >= 1) {
            //Если анимация завершена
            if (targetModel != null) {
                //Имеем на руках уже сформированную цель
                actualModel = targetModel;
                targetModel = null;
                tempModel = null;
            }
            actualModel.draw(canvas, styler);
        } else {
            //Если анимация в процессе, то рассчитываем что же должны отобразить на канвасе
            tempModel.setAsMergeResult(actualModel, targetModel, interpolator, progress);
            tempModel.draw(canvas, styler);
        }
    }

    public abstract Model createModel(ChartAdapter adapter);

    /**
     * Вызывается после того, когда адаптер изменяется, а рендерер уже установлен
     */
    public void sync(ChartAdapter adapter) {
        //если момент анимации не дошел до финального, фиксируем текущие промежуточные значения
        float progress = getTransitionProgress();
        // The blended frame becomes the new start, so a change during an animation continues from
        // what was on screen without a jump.
        if (progress < 1) {
            tempModel.setAsMergeResult(actualModel, targetModel, interpolator, progress);
            actualModel = tempModel;
            tempModel = null;
        }

        //подготваливаем все для начала трансформации в новое состояние
        transitionStartTimeMs = System.currentTimeMillis() + transitionDelay;
        transitionEndTimeMs = transitionStartTimeMs + transitionTimeMs;

        //если актуальной модели нет, значит ее нужно обнулить, и правильно заинициализировать, чтобы начать процесс анимации
        if (actualModel == null) {
            // On the first sync the chart animates in from its zeroed state.
            actualModel = createModel(adapter);
            actualModel.resetToInitialState();
        }

        //модели заданы в любом случае
        targetModel = createModel(adapter);
        // temp is built from the new data, so it holds the target's ids. Merging iterates over its
        // items.
        tempModel = createModel(adapter);
    }
}
