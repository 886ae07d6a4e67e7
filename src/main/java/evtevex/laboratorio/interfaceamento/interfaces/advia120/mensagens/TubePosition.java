/*
 * Holds a tray number and a position that are set once in the constructor and only read
 * afterwards.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120.mensagens;

public class TubePosition
{
    private int tray;
    private int position;

    public TubePosition(int tray, int position)
    {
        this.tray = tray;
        this.position = position;
    }

    /**
     * @return the tray
     */
    public int getTray()
    {
        return tray;
    }

    /**
     * @return the position
     */
    public int getPosition()
    {
        return position;
    }
    
    @Override
    public String toString()
    {
        // Prints both values, for example tray 2 and position 15 give TubePosition[tray: 2;
        // position: 15].
        return getClass().getSimpleName() + "[tray: " + tray +
                "; position: " + position + "]";
    }
}
