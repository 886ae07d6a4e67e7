/*
 * Holds one search field's configuration as plain getter and setter pairs: the two names from the
 * constructor, a label, a type code, a mask, a match-mode code and a show-column flag. Its
 * match-mode codes and type codes 0 to 6 have the same values as those in CampoPesquisa. It has no
 * visibility codes, field list, second name or HTML flag, and no type codes above TIPO_RG.
 * toString returns the description, which is null until set.
 */
package evtevex.comum.pesquisa;

/**
 * Pairs a field name on the Evtevex side with the matching name on the hospital side. Both are set
 * by the constructor.
 */
public class CampoPesquisaHospital
{
    /**
     * Match-mode codes for setOpcao; INICIE_COM is the default.
     */
    public static final int INICIE_COM  = 0;
    public static final int TERMINE_COM = 1;
    public static final int CONTENHA    = 2;
    public static final int SEJA_IGUAL  = 3;
    
    /**
     * Type codes for setTipo; TIPO_STRING is the default.
     */
    public static final int TIPO_STRING  = 0;
    public static final int TIPO_NUMERO  = 1;
    public static final int TIPO_DATA    = 2;
    public static final int TIPO_HORA    = 3;
    public static final int TIPO_DATA_HORA    = 4;
    public static final int TIPO_BOOLEAN = 5;
    public static final int TIPO_RG = 6;
    
    private String nomeCampoEvtevex;
    private String nomeCampoHospital;
    private String descricaoCampo;
    private int tipo               = TIPO_STRING;
    private String mascara         = "";
    private int opcao              = INICIE_COM;
    
    /**
     * Defaults to true; only stored and returned here.
     */
    private boolean apresentar     = true;

    public CampoPesquisaHospital(String nomeCampoEvtevex, String nomeCampoHospital)
    {
        setNomeCampoEvtevex(nomeCampoEvtevex);
        setNomeCampoHospital(nomeCampoHospital);
    }
        
    public void setNomeCampoEvtevex(String nomeCampoEvtevex)
    {
        this.nomeCampoEvtevex = nomeCampoEvtevex;
    }

    public void setNomeCampoHospital(String nomeCampoHospital)
    {
        this.nomeCampoHospital = nomeCampoHospital;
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
    
    public void setMostrarColuna(boolean apresentar)
    {
	this.apresentar = apresentar;
    }
    
    public String getNomeCampoEvtevex()
    {
        return nomeCampoEvtevex;
    }

    public String getNomeCampoHospital()
    {
        return nomeCampoHospital;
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
    
    @Override
    public String toString()
    {
        return descricaoCampo;
    }

    public boolean getMostrarColuna()
    {
        return apresentar;
    }
}
