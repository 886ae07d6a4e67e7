/*
 * Value holder for a piece of equipment: its numeric code, its description and whether the cell
 * counter may be used with it. toString returns the description, so a component that renders it
 * through toString shows the description.
 */
package evtevex.laboratorio.interfaceamento.liberacaoexame;

public class Equipamento
{
    private int      codigo;
    private String   descricao;
    /**
     * The false default is always overwritten by the constructor.
     */
    private boolean  permitirContadorCelulas = false;

    public Equipamento(int codigo, String descricao, boolean permitirContadorCelulas)
    {
        this.codigo      = codigo ;
        this.descricao   = descricao;
        setPermitirContadorCelulas(permitirContadorCelulas);
    }

    public int getCodigo() 
    {
        return codigo;
    }
    
    public String getDescricao()
    {
        return descricao;
    }
    
    @Override
    public String toString()
    {
        return descricao;
    }

    public boolean isPermitirContadorCelulas() 
    {
        return permitirContadorCelulas;
    }

    public void setPermitirContadorCelulas(boolean permitirContadorCelulas) 
    {
        this.permitirContadorCelulas = permitirContadorCelulas;
    }
}
