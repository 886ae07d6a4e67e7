/*
 * Holds the settings for one search field: a column name (or a list of names given at
 * construction), an optional second name, a label, a value type, a mask, a match mode, a
 * visibility mode and a show-column flag. The int constants are the codes meant for tipo, opcao
 * and visualizar, but the setters store any int without checking it. toString returns the label,
 * so anything that renders the object as text shows the description. DialogoCadastro compares
 * getNomeCampo, ignoring case, with a form's database field to decide whether to prefill a value.
 */
package evtevex.comum.pesquisa;

import java.util.ArrayList;
import java.util.List;

public class CampoPesquisa
{
    /**
     * Visibility codes stored through setVisualizacao; SIMPLES is the default.
     */
    public static final int SIMPLES     = 0;
    public static final int AVANCADA    = 1;
    public static final int AMBAS       = 2;
    public static final int OCULTAR     = 3;
    
    /**
     * Match-mode codes stored through setOpcao; INICIE_COM is the default. They reuse the values 0
     * to 3 of the other code sets, so an int alone does not tell which set it came from.
     */
    public static final int INICIE_COM  = 0;
    public static final int TERMINE_COM = 1;
    public static final int CONTENHA    = 2;
    public static final int SEJA_IGUAL  = 3;
    
    /**
     * Type codes stored through setTipo; TIPO_STRING is the default.
     */
    public static final int TIPO_STRING  = 0;
    public static final int TIPO_NUMERO  = 1;
    public static final int TIPO_DATA    = 2;
    public static final int TIPO_HORA    = 3;
    public static final int TIPO_DATA_HORA    = 4;
    public static final int TIPO_BOOLEAN = 5;
    public static final int TIPO_RG = 6;
    public static final int TIPO_MONETARIO = 7;
    public static final int TIPO_STRING_OR = 8;
    public static final int TIPO_STRING_AVANCADO = 9;
    public static final int TIPO_DIAMES  = 10;
    
    /**
     * Filled only by the list constructor; with the String constructor it stays empty, and with
     * the list constructor nomeCampo stays null.
     */
    private List<String> campos = new ArrayList<String>();
    
    private String nomeCampo;
    private String nomeCampo2;
    private boolean removerTagHTML = false;
    private String descricaoCampo;
    private int tipo               = TIPO_STRING;
    private String mascara         = "";
    private int opcao              = INICIE_COM;    
    private int visualizar         = SIMPLES;
    private boolean apresentar         = true;
    
    /**
     * Copies the elements into this object's own list, so later changes to the caller's list are
     * not seen here; a null list makes addAll throw NullPointerException.
     */
    public CampoPesquisa(List<String> campos)
    {
        this.campos.addAll(campos);
    }
    
    public CampoPesquisa(String nomeCampo)
    {
        setNomeCampo(nomeCampo);
    }
        
    public void setNomeCampo(String nomeCampo)
    {
        this.nomeCampo = nomeCampo;
    }

    public String getNomeCampo2(){
        return nomeCampo2;
    }

    public void setNomeCampo2(String nomeCampo2){
        this.nomeCampo2 = nomeCampo2;
    }
    
    public boolean isRemoverTagHTML()
    {
        return removerTagHTML;
    }
    
    public void setRemoverTagHTML(boolean removerTagHTML)
    {
        this.removerTagHTML = removerTagHTML;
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

    public void setVisualizacao(int visualizacao) {
        this.visualizar = visualizacao; 
    }
    
    public String getNomeCampo()
    {
        return nomeCampo;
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
    
    /**
     * Returns null until setDescricaoCampo has been called.
     */
    @Override
    public String toString()
    {
        return descricaoCampo;
    }

    public int getVisualizacao() {
        return visualizar;
    }
    
    public boolean getMostrarColuna()
    {
        return apresentar;
    }        

    /**
     * Returns the internal list itself, so a caller that adds or removes names changes this
     * object.
     */
    public List<String> getCampos() {
        return campos;
    }
}
