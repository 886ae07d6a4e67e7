package evtevex.laboratorio.resultados;

public class ExamesImpressos {

    private String codigoExame;
    private int codigoMaterial;
    private String rer_hash = "";
    private String rer_dataconferencia = null;
    private String usr_codconferencia = "";
    private String rer_resultadotexto = "";
    private boolean web = false;

    public ExamesImpressos(String codigoExame, int codigoMaterial) {
        setCodigoExame(codigoExame);
        setCodigoMaterial(codigoMaterial);
    }

    public ExamesImpressos(String codigoExame, int codigoMaterial, String rer_hash, String rer_dataconferencia, String usr_codconferencia, String rer_resultadotexto) {
        this.codigoExame = codigoExame;
        this.codigoMaterial = codigoMaterial;
        this.rer_hash = rer_hash;
        this.rer_dataconferencia = rer_dataconferencia;
        this.usr_codconferencia = usr_codconferencia;
        this.rer_resultadotexto = rer_resultadotexto;
        this.web = true;
    }

    /**
     * @return the rer_hash
     */
    public String getRer_hash() {
        return rer_hash;
    }

    /**
     * @param rer_hash the rer_hash to set
     */
    public void setRer_hash(String rer_hash) {
        this.rer_hash = rer_hash;
    }

    /**
     * @return the rer_dataconferencia
     */
    public String getRer_dataconferencia() {
        return rer_dataconferencia;
    }

    /**
     * @param rer_dataconferencia the rer_dataconferencia to set
     */
    public void setRer_dataconferencia(String rer_dataconferencia) {
        this.rer_dataconferencia = rer_dataconferencia;
    }

    /**
     * @return the usr_codconferencia
     */
    public String getUsr_codconferencia() {
        return usr_codconferencia;
    }

    /**
     * @param usr_codconferencia the usr_codconferencia to set
     */
    public void setUsr_codconferencia(String usr_codconferencia) {
        this.usr_codconferencia = usr_codconferencia;
    }

    /**
     * @return the rer_resultadotexto
     */
    public String getRer_resultadotexto() {
        return rer_resultadotexto;
    }

    /**
     * @param rer_resultadotexto the rer_resultadotexto to set
     */
    public void setRer_resultadotexto(String rer_resultadotexto) {
        this.rer_resultadotexto = rer_resultadotexto;
    }

    /**
     * @return the codigoExame
     */
    public String getCodigoExame() {
        return codigoExame;
    }

    /**
     * @param codigoExame the codigoExame to set
     */
    public void setCodigoExame(String codigoExame) {
        this.codigoExame = codigoExame;
    }

    /**
     * @return the codigoMaterial
     */
    public int getCodigoMaterial() {
        return codigoMaterial;
    }

    /**
     * @param codigoMaterial the codigoMaterial to set
     */
    public void setCodigoMaterial(int codigoMaterial) {
        this.codigoMaterial = codigoMaterial;
    }


}
