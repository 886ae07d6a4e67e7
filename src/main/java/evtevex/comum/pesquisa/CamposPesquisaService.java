/*
 * Describes one search field by a bean property name and a database column name, plus a label, a
 * type code, a mask, a match-mode code, a size and an auxiliary search field. Type and mode
 * default to CampoPesquisa.TIPO_STRING and CampoPesquisa.INICIE_COM, so its codes are read against
 * that class's constants. DialogoCadastroService compares getNomeCampoBanco, ignoring case, with
 * the form's database field to decide whether to prefill the search value.
 */
package evtevex.comum.pesquisa;

public class CamposPesquisaService
{
    private String nomeCampoBean;
    private String nomeCampoBanco;
    private String descricaoCampo;
    private int tipo               = CampoPesquisa.TIPO_STRING;
    private String mascara         = "";
    private int opcao              = CampoPesquisa.INICIE_COM;
    
    /**
     * Defaults to 0; only stored and returned here.
     */
    private int tamanho            = 0;
    /**
     * Null until setCampoAuxPesquisa is called; the constructor does not set it.
     */
    private String campoAuxPesquisa;

    /**
     * The bean name comes first and the database name second, the reverse of the order of the
     * assignments below.
     */
    public CamposPesquisaService(String nomeCampoBean, String nomeCampoBanco)
    {
        this.nomeCampoBanco = nomeCampoBanco;
        this.nomeCampoBean = nomeCampoBean;
    }

    public void setNomeCampoBean(String nomeCampoBean)
    {
        this.nomeCampoBean = nomeCampoBean;
    }

    public void setNomeCampoBanco(String nomeCampoBanco)
    {
        this.nomeCampoBanco = nomeCampoBanco;
    }
    
    public void setDescricaoCampo(String descricaoCampo)
    {
        this.descricaoCampo = descricaoCampo;
    }
    
    public void setTipo(int tipo)
    {
        this.tipo = tipo;
    }
    
    public void setMascara(String mascara)
    {
        this.mascara = mascara;
    }
    
    public void setOpcao(int opcao)
    {
        this.opcao = opcao;
    }
    
    public void setTamanho(int tamanho)
    {
	this.tamanho = tamanho;
    }
    
    public String getNomeCampoBean()
    {
        return nomeCampoBean;
    }

    public String getNomeCampoBanco()
    {
        return nomeCampoBanco;
    }
    
    public String getDescricaoCampo()
    {
        return descricaoCampo;
    }
    
    public int getTipo()
    {
        return tipo;
    }
    
    public String getMascara()
    {
        return mascara;
    }
    
    public int getOpcao()
    {
        return opcao;
    }
    
    public int getTamanho()
    {
	return tamanho;
    }

    public String getCampoAuxPesquisa()
    {
        return campoAuxPesquisa;
    }

    public void setCampoAuxPesquisa(String campoAuxPesquisa)
    {
        this.campoAuxPesquisa = campoAuxPesquisa;
    }
    
    @Override
    public String toString()
    {
        // Returns null until setDescricaoCampo has been called.
        return descricaoCampo;
    }
}
