/*
 * Holds one skill id and its count, with links to both neighbours, to form a doubly linked list. A
 * node whose next is null is the tail. All fields start at zero or null.
 */
package game.actor;

public final class SkillNode {
    private int type = 0;
    private int count = 0;
    private SkillNode next = null;
    private SkillNode prev = null;
    /**
     * Clears only this node's own links. The neighbours must be relinked by the caller.
     */
    public void unlink() {
        next = null;
        prev = null;
    }
    public int getType() {
        return type;
    }
    public void setType(int t) {
        type = t;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int c) {
        count = c;
    }
    public SkillNode getNext() {
        return next;
    }
    public void setNext(SkillNode n) {
        next = n;
    }
    public SkillNode getPrev() {
        return prev;
    }
    public void setPrev(SkillNode p) {
        prev = p;
    }
    public boolean hasNext() {
        return next != null;
    }
}
