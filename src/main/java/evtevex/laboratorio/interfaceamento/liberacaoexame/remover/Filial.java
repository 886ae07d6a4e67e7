package evtevex.laboratorio.interfaceamento.liberacaoexame.remover;

/**
 * Filial da lista de filtro: código e descrição.
 */
public class Filial
{
    private int      codigo;
    private String   descricao;

    public Filial(int codigo, String descricao)
    {
        this.codigo    = codigo;
        this.descricao = descricao;
    }

    public int getCodigo()
    {
        return codigo;
    }

    /**
     * Returns the description, so combo boxes show it instead of the object name.
     */
    @Override
    public String toString()
    {
        return descricao;
    }
}
