package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Reserved state IDs: -127 no state, -126 transiting, -125 entry point, -124 exit.
 */
public abstract class StateMachine extends View
{
    private final static String[] STATE_NAMES = {
            "INVALID",
            "TRANSITING",
            "ENTRY",
            "EXIT",

    };

    public String stateName(final byte id) {
        if (id <= -124) {
            return STATE_NAMES[id - -127];
        }
        else {
            return "" + id;
        }
    }

    /* public stuff */
    public abstract boolean canExit();
    public abstract boolean canEnter();
    public abstract void onUpdate();
    public abstract void onTransition(final byte previousState, final byte nextState);

    public final byte getState() {
        if (previousState != -127 || nextState != -127) {
            return -126; //transiting
        }
        else if (transition == null) {
            return -127;
        }
        else {
            return ((Byte)transition[0]).byteValue();
        }
    }

    private void setState(final byte nextState) {
        byte prevState = -127;
        if (transition != null) {
            prevState = ((Byte)transition[0]).byteValue();
        }
        transition = findNode(nextState);
        if (transition == null) {
            throw new IllegalArgumentException(describeError("setState", "invalid state ID " + nextState));
        }
        if (historyIndex >= 0 && prevState != -127) {
            stateHistory[historyIndex] = prevState;
            historyIndex++;
            if (historyIndex >= stateHistory.length) { //wraps around
                historyIndex -= stateHistory.length;
            }
        }
    }

    /* public stuff */
    public byte previousState;
    public byte nextState;

    /* private stuff */
    private Vector nodes;
    private Object[] transition;   //current node (see addNode), or null before the first state is entered
    private byte[] stateHistory;   //IDs of the states left so far, used as a ring buffer
    private byte historyIndex;     //position in stateHistory into which to insert the next left state (-1 if there is no history)
    private byte[] layerQueue;     //IDs of the layers waiting to be rendered
    private byte layerCount;       //number of layers in layerQueue
    private byte[] renderedLayers; //IDs of the layers already rendered in the current pass
    private byte renderedCount;
    private byte layerFlags = 0;
    private byte sortFlag = 1;
    public byte sortAllFlag = 2;

    /* transition management */
    public StateMachine(final String uiid) {
        super(uiid);
        nodes = new Vector();
        transition = null;
        previousState = nextState = -127;
        initHistory(12);
        initLayerQueue((byte) 8);
    }

    public final void initHistory(final int capacity) {
        if (capacity <= 0) {
            stateHistory = null;
            historyIndex = -1;
        }
        else {
            stateHistory = new byte[capacity];
            historyIndex = 0;
            for (int i = 0; i < stateHistory.length; i++) {
                stateHistory[i] = -127;
            }
        }
    }

    private Object[] findNode(final byte stateID) {
        Object[] node;
        for (int i = 0; i < nodes.size(); i++) {
            node = (Object[]) nodes.elementAt(i);
            if (((Byte)node[0]).byteValue() == stateID) {
                return node;
            }
        }
        return null;
    }

    private static boolean hasPredecessor(final Object[] node, final byte stateID) {
        Vector neighbours = (Vector)node[3];
        for (int j = 0; j < neighbours.size(); j++) {
            if (((Byte)neighbours.elementAt(j)).byteValue() == stateID) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSuccessor(final Object[] node, final byte stateID) {
        Vector neighbours = (Vector)node[4];
        for (int j = 0; j < neighbours.size(); j++) {
            if (((Byte)neighbours.elementAt(j)).byteValue() == stateID) {
                return true;
            }
        }
        return false;
    }

    public final void addNode(final byte stateID, final Vector predecessors, final Vector successors) {
        if (stateID <= -1 || predecessors == null || predecessors.size() < 1 || successors == null || successors.size() < 1) {
            throw new IllegalArgumentException(describeError("addNode", "a node must have a state ID > -1, and at least one predecessor and one successor."));
        }

        Object[] node = new Object[5]; //0:state ID, 1:last predecessor, 2: next successor, 3:list of predecessors (IDs) as Vector, 4:list of successors (IDs) as a Vector
        node[0] = new Byte(stateID);
        node[1] = new Byte((byte) -127);
        node[2] = new Byte((byte) -127);
        node[3] = predecessors;
        node[4] = successors;
        nodes.addElement(node);
    }

    public final void addNode(final byte stateID, final byte[] predecessors, final byte[] successors) {
        Vector _predecessors = new Vector();
        for (int i = 0; i < predecessors.length; i++) {
            _predecessors.addElement(new Byte(predecessors[i]));
        }
        Vector _successors = new Vector();
        for (int i = 0; i < successors.length; i++) {
            _successors.addElement(new Byte(successors[i]));
        }
        addNode(stateID, _predecessors, _successors);
    }

    public final void navigateTo(final byte nextTransition) {
        if (getState() == -126) {
            throw new IllegalStateException(describeError("validateTransition", "can't validate the transition to " + stateName(nextTransition) + " because another transition is in progress."));
        }
        else if (nextTransition == -124) { //exit
            if (transition == null) {
                throw new IllegalStateException(describeError("validateTransition", "navigating from entry to exit is not allowed"));
            }
            final byte prevState = ((Byte)transition[0]).byteValue();
            if (!hasSuccessor(transition, nextTransition)) {
                throw new IllegalArgumentException(describeError("validateTransition", "the state " + stateName(nextTransition) + " is not in the successors list of the state " + stateName(prevState)));
            }
            previousState = prevState;
            nextState = -124;
            transition[2] = new Byte((byte) -124);
            return;
        }
        //check if the transition to check is a valid state
        Object[] nextTransitionNode = findNode(nextTransition);
        if (nextTransitionNode == null) {
            throw new IllegalArgumentException(describeError("validateTransition", "invalid successor state ID " + stateName(nextTransition)));
        }
        if (transition == null) {
            //specifying an entry state
            if (!hasPredecessor(nextTransitionNode, (byte) -125)) {
                throw new IllegalArgumentException(describeError("validateTransition", "tried to navigate from an entry point to the state " + stateName(nextTransition) + ", but this state is not specified as an entry point successor."));
            }
            previousState = -125;
            nextState = nextTransition;
            nextTransitionNode[1] = new Byte((byte) -125);
            return;
        }
        final byte prevState = ((Byte)transition[0]).byteValue();  //state ID of the current node
        //check if the next transition is a successor of the current node
        if (!hasSuccessor(transition, nextTransition)) {
            throw new IllegalArgumentException(describeError("validateTransition", "the state " + stateName(nextTransition) + " is not in the successors list of the state " + stateName(prevState)));
        }
        //check if the current node is a predecessor of the next transition
        if (!hasPredecessor(nextTransitionNode, prevState)) {
            throw new IllegalArgumentException(describeError("validateTransition", "the state " + stateName(prevState) + " is not in the predecessors list of the state " + stateName(nextTransition)));
        }
        transition[2] = new Byte(nextTransition);
        nextTransitionNode[1] = new Byte(prevState);
        previousState = prevState;
        nextState = nextTransition;
    }

    public final void tick() {
        if (getState() == -126) {
            //check for possible exit
            if (previousState != -127) {
                if (canExit()) {
                    /* previous state exited */
                    previousState = -127;
                }
            }
            //check for possible entry
            if (previousState == -127 && nextState != -127) {
                if (canEnter()) {
                    /* next state entered */
                    if (nextState == -124) {
                        setFrameDelay(0);
                    }
                    else {
                        setState(nextState);
                    }
                    nextState = -127;
                }
            }
        }

        byte state;
        if ((state = getState()) == -127) {
            System.out.println("## C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplestudio\\microedition\\game\\Menu.java(380): " + describeError("update", "reached an invalid. Aborting."));
            setFrameDelay(-190);
            return;
        }
        if (state != -126) {
            //here the actual overridden update gets called
            onUpdate();
            if (layerCount > 0) {
                dirtyFlags |= 1;
            }
        }
    }

    public final void initLayerQueue(final byte layerQueueSize) {
        layerQueue = new byte[layerQueueSize];
        renderedLayers = new byte[layerQueueSize];
        layerCount = 0;
    }

    public final void addLayer(final byte layer) {
        boolean found = false;
        for (int i = 0; i < layerCount; i++) {
            if (layerQueue[i] == layer) {
                found = true;
            }
        }
        if (!found) {
            if (layerCount >= layerQueue.length) {
                System.out.println("** C:\\projects\\LostPlanet\\.genersys\\src\\com\\examplestudio\\microedition\\game\\Menu.java(435): addLayerToRender: can't add " + layer + " because the queue is full.");
            }
            else {
                layerQueue[layerCount] = layer;
                layerCount++;
            }
            //remove the layer from the rendered list if it exists there
            byte sl = 0;
            for (int j = 0; j < renderedCount; j++) {
                if (renderedLayers[j] != layer) {
                    renderedLayers[sl] = renderedLayers[j];
                    sl++;
                }
            }
            renderedCount = sl;
            layerFlags |= sortFlag;
        }
    }

    public final void render(final Graphics g) {
        final byte state = getState();
        renderedCount = 0;
        while (layerCount > 0) {
            if ((layerFlags & (sortAllFlag | sortFlag)) != 0) {
                /* bubble sort */
                for (int j = layerCount - 1; j >= 0; j--) {
                    for (int k = 1; k <= j; k++) {
                        if (layerQueue[k - 1] > layerQueue[k]) {
                            byte t = layerQueue[k - 1];
                            layerQueue[k - 1] = layerQueue[k];
                            layerQueue[k] = t;
                        }
                    }
                }
                layerFlags &= ~(sortFlag);
            }
            //take the first layer in the queue

            byte nextLayer;
            nextLayer = layerQueue[0];
            for (int i = 1; i < layerCount; i++) { //remove the first layer in queue (moves the rest one item to the left)
                layerQueue[i - 1] = layerQueue[i];
            }
            layerCount--;
            onTransition(state, nextLayer); //here the overridden method gets called to draw the next layer in queue
            //store the rendered layer as a new index into renderedLayers
            renderedLayers[renderedCount] = nextLayer;
            renderedCount++;
        }
        layerCount = 0; //all layers rendered
    }

    public final void resetLines() {
        super.resetLines();
    }
}
