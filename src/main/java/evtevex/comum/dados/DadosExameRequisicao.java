/*
 * Holds the data of one exam entry: the DadosExames and DadosMaterial it refers to, who collected
 * it and when, several flags, and text fields. Values arrive through one of three constructors or
 * through setters, and none is checked. The three constructors differ only in whether
 * codigoRequisicao and integeracaoHospital are filled. Fields not passed in keep their declared
 * starting values. getSituacao is the only accessor that changes what it returns. Every other
 * getter and setter reads or writes its field directly.
 */
package evtevex.comum.dados;

import java.util.Date;

public class DadosExameRequisicao
{
    /**
     * Exam and material are kept as the references passed in, and getExame and getMaterial return
     * those same objects, so any change made through them is seen by every holder of this entry.
     */
    private DadosExames exame;
    private DadosMaterial material;
    private String usuarioColeta;
    private Date dataHoraColeta;
    /**
     * Every constructor assigns the fields from externo through descricaoMaterial from its
     * arguments, so these starting values are replaced. A null situacao passed in is still read
     * back as an empty string by getSituacao.
     */
    private boolean externo = false;
    private String perguntas = "";
    private String situacao = "F";
    private boolean podeAlterar = true;
    private boolean urgente = false;
    private boolean etiquetaImpressa = false;
    private String descricaoMaterial = null;
    /**
     * isSituacaoAlterada, isAlterado and situacaoAnterior start as false, false and null and
     * change only through their setters. Nothing in this class compares situacao with
     * situacaoAnterior or raises these flags itself.
     */
    private boolean isSituacaoAlterada = false;
    private boolean isAlterado = false;
    private String situacaoAnterior = null;
    private String repostaPergunta = null;
    /**
     * Stays 0 when the first constructor is used; the other two take it from the requisicao
     * argument.
     */
    private int codigoRequisicao = 0;
    private java.util.Date dataHoraEntregraPrevista;
    private String notificacaoExame;
    private String sequenciaSalux;
    private String integeracaoHospital;

    /**
     * Leaves codigoRequisicao at 0 and integeracaoHospital, dataHoraEntregraPrevista and
     * sequenciaSalux at null. dataHoraColeta is stored as the same Date object the caller passed,
     * so a later change to that object shows here.
     */
    public DadosExameRequisicao(DadosExames exame, DadosMaterial material
            , String usuarioColeta, Date dataHoraColeta, boolean externo
            , String perguntas, String situacao, boolean podeAlterar
            , boolean urgente, boolean etiquetaImpressa, String descricaoMaterial, String notificacaoExame)
    {
        this.exame = exame;
        this.material = material;
        this.usuarioColeta = usuarioColeta;
        this.dataHoraColeta = dataHoraColeta;
        this.externo = externo;
        this.perguntas = perguntas;
        this.situacao = situacao;
        this.podeAlterar = podeAlterar;
        this.urgente = urgente;
        this.etiquetaImpressa = etiquetaImpressa;
        this.descricaoMaterial = descricaoMaterial;
        this.notificacaoExame = notificacaoExame;
    }    
   
    /**
     * Same as the first constructor plus codigoRequisicao; integeracaoHospital stays null.
     */
    public DadosExameRequisicao(DadosExames exame, DadosMaterial material
            , String usuarioColeta, Date dataHoraColeta, boolean externo
            , String perguntas, String situacao, boolean podeAlterar
            , boolean urgente, boolean etiquetaImpressa, String descricaoMaterial
            , int requisicao, String notificacaoExame)
    {
        this.exame = exame;
        this.material = material;
        this.usuarioColeta = usuarioColeta;
        this.dataHoraColeta = dataHoraColeta;
        this.externo = externo;
        this.perguntas = perguntas;
        this.situacao = situacao;
        this.podeAlterar = podeAlterar;
        this.urgente = urgente;
        this.etiquetaImpressa = etiquetaImpressa;
        this.descricaoMaterial = descricaoMaterial;
        this.codigoRequisicao = requisicao;
        this.notificacaoExame = notificacaoExame;
    }
    
    /**
     * The only constructor that fills integeracaoHospital, from the xmlIntegracao argument;
     * setIntegeracaoHospital is the only other way to set it.
     */
    public DadosExameRequisicao(DadosExames exame, DadosMaterial material
            , String usuarioColeta, Date dataHoraColeta, boolean externo
            , String perguntas, String situacao, boolean podeAlterar
            , boolean urgente, boolean etiquetaImpressa, String descricaoMaterial
            , int requisicao, String notificacaoExame, String xmlIntegracao)
    {
        this.exame = exame;
        this.material = material;
        this.usuarioColeta = usuarioColeta;
        this.dataHoraColeta = dataHoraColeta;
        this.externo = externo;
        this.perguntas = perguntas;
        this.situacao = situacao;
        this.podeAlterar = podeAlterar;
        this.urgente = urgente;
        this.etiquetaImpressa = etiquetaImpressa;
        this.descricaoMaterial = descricaoMaterial;
        this.codigoRequisicao = requisicao;
        this.notificacaoExame = notificacaoExame;
        this.integeracaoHospital = xmlIntegracao;
    }    

    public int getCodigoRequisicao() {
        return codigoRequisicao;
    }

    public void setCodigoRequisicao(int codigoRequisicao) {
        this.codigoRequisicao = codigoRequisicao;
    }
    
    
    public String getRepostaPergunta() {
        return repostaPergunta;
    }

    public void setRepostaPergunta(String repostaPergunta) {
        this.repostaPergunta = repostaPergunta;
    }
    
    public String getSituacaoAnterior() {
        return situacaoAnterior;
    }

    public void setSituacaoAnterior(String situacaoAnterior) {
        this.situacaoAnterior = situacaoAnterior;
    }    
    
    public boolean isAlterado() {
        return isAlterado;
    }

    public void setAlterado(boolean isAlterado) {
        this.isAlterado = isAlterado;
    } 
    
    public boolean isSituacaoAlterada() {
        return isSituacaoAlterada;
    }

    public void setSituacaoAlterada(boolean isSituacaoAlterada) {
        this.isSituacaoAlterada = isSituacaoAlterada;
    }    
    
    /**
     * etiquetaImpressa has no setter, so after construction it keeps the value passed to the
     * constructor.
     */
    public boolean isEtiquetaImpressa() {
        return etiquetaImpressa;
    }
        
    public DadosExames getExame()
    {
        return exame;
    }

    public DadosMaterial getMaterial()
    {
        return material;
    }

    public void setUsuarioColeta(String usuario)
    {
        this.usuarioColeta = usuario;
    }

    public void setDataHoraColeta(Date data)
    {
        this.dataHoraColeta = data;
    }

    public void setSituacao(String s)
    {
        this.situacao = s;
    }

    public String getUsuarioColeta()
    {
        return usuarioColeta;
    }

    public Date getDataHoraColeta()
    {
        return dataHoraColeta;
    }

    public boolean getExterno()
    {
        return externo;
    }

    public void setExterno(boolean b)
    {
        externo = b;
    }

    public String getPerguntas()
    {
        return perguntas;
    }

    /**
     * Returns an empty string instead of null, so callers can compare the result or call methods
     * on it without a null check. getPerguntas and the other String getters do not do this and can
     * return null.
     */
    public String getSituacao()
    {
        return situacao == null ? "" : situacao;
    }

    public boolean getPodeAlterar()
    {
        return podeAlterar;
    }

    public void setPodeAlterar(boolean podeAlterar)
    {
        this.podeAlterar = podeAlterar;
    }

    public boolean isUrgente()
    {
        return urgente;
    }

    public void setUrgente(boolean urgente)
    {
        this.urgente = urgente;
    }

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial = descricaoMaterial;
    }    

    public void setExame(DadosExames exame) {
        this.exame = exame;
    }

    public java.util.Date getDataHoraEntregraPrevista() {
        return dataHoraEntregraPrevista;
    }

    public void setDataHoraEntregraPrevista(java.util.Date dataHoraEntregraPrevista) {
        this.dataHoraEntregraPrevista = dataHoraEntregraPrevista;
    }

    public String getNotificacaoExame() {
        return notificacaoExame;
    }

    public void setNotificacaoExame(String notificacaoExame) {
        this.notificacaoExame = notificacaoExame;
    }

    public String getSequenciaSalux() {
        return sequenciaSalux;
    }

    public void setSequenciaSalux(String sequenciaSalux) {
        this.sequenciaSalux = sequenciaSalux;
    }

    public String getIntegeracaoHospital() {
        return integeracaoHospital;
    }

    public void setIntegeracaoHospital(String integeracaoHospital) {
        this.integeracaoHospital = integeracaoHospital;
    }

}
