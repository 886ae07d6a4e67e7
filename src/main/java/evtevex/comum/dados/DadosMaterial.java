/*
 * Describes one material by codigo, descricao, abreviatura and several boolean flags, set through
 * the constructor and the setters. Identity rests on codigo alone: equals and hashCode both use
 * only it. toString picks between abreviatura and descricao for display.
 */
package evtevex.comum.dados;

public class DadosMaterial
{
    private int codigo;
    private String descricao;
    private boolean solicitar;
    private String abreviatura;
    /**
     * The constructor does not set abreviatura, so toString returns null while showAbreviatura is
     * true and setAbreviatura has not been called.
     */
    private boolean showAbreviatura = false;
    private boolean proibido = false;
    private boolean solicitarArea;

    public DadosMaterial(int codigo, String descricao, boolean solicitar, boolean solicitarArea)
    {
        setCodigo(codigo);
        setDescricao(descricao);
        setSolicitar(solicitar);
        setSolicitarArea(solicitarArea);
    }

    public void setCodigo(int codigo)
    {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public void setSolicitar(boolean solicitar)
    {
        this.solicitar = solicitar;
    }

    public void setAbreviatura(String abreviatura)
    {
        this.abreviatura = abreviatura;
    }

    public void setShowAbreviatura(boolean show)
    {
        this.showAbreviatura = show;
    }

    public void setProibido(boolean proibido)
    {
        this.proibido = proibido;
    }

    public int getCodigo()
    {
        return codigo;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public boolean getSolicitar()
    {
        return solicitar;
    }

    public String getAbreviatura()
    {
        return abreviatura;
    }

    public boolean getProibido()
    {
        return proibido;
    }

    @Override
    public String toString()
    {
        if (showAbreviatura)
        {
            return abreviatura;
        }
        return descricao;
    }

    /**
     * Two instances with codigo 5 are equal even if descricao or the flags differ, so collections
     * treat them as the same material. Changing codigo while an object sits in a hash-based
     * collection leaves it in the wrong bucket.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof DadosMaterial)
        {
            DadosMaterial d = (DadosMaterial) o;
            return codigo == d.codigo;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return codigo;
    }

    public boolean isSolicitarArea() {
        return solicitarArea;
    }

    public void setSolicitarArea(boolean solicitarArea) {
        this.solicitarArea = solicitarArea;
    }
}
