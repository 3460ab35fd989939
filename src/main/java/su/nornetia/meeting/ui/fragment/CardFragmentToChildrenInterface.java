package su.nornetia.meeting.ui.fragment;

/*

ActivityToCardFragmentInterface as exposed by a card to its subclasses

*/

public interface CardFragmentToChildrenInterface extends ActivityToCardFragmentInterface
{

}
