package evtevex.model.vo.cadastro.exame;

import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseMostImportantKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;

/**
 * Maps table setores, keyed by filial and codigo. Only codigo is marked as the most important key.
 */
@DataBaseTable(value = "setores")
public class SetorVO extends AbstractThreadVO {
    
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("fil_codigo")
    private FilialVO filial;
    /**
     * codigo is a key part but, unlike filial, carries no NotNull annotation.
     */
    @DataBasePrimaryKey
    @DataBaseMostImportantKey
    @DataBaseField("set_codigo")
    private Integer codigo;
    /**
     * usuario is required (NotNull) but is not part of the key.
     */
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    @DataBaseField("usr_codigo")
    private UsuarioVO usuario;
    @DataBaseField("set_descricao")
    private String descricao;
    @DataBaseField("set_sigla")
    private String sigla;
    @DataBaseField("set_responsavel")
    private String responsavel;
    /**
     * cor, impressora and tipoAlimentos are free text. No format or allowed values are enforced
     * here.
     */
    @DataBaseField("set_cor")
    private String cor;
    @DataBaseField("set_impressora")
    private String impressora;
    /**
     * Both message flags and assinarLaudoDigital are Boolean wrappers. Their getters may return
     * null, which fails when unboxed.
     */
    @DataBaseField("set_enviarmensagem")
    private Boolean enviarMensagem;
    @DataBaseField("set_enviarmensagemretificado")
    private Boolean enviarMensagemRetificado;
    /**
     * ide_codigo is kept as a bare Integer, not as a VO reference.
     */
    @DataBaseField("ide_codigo")
    private Integer identificacaoLamina;
    @DataBaseField("set_tipoalimentos")
    private String tipoAlimentos;
    /**
     * The signing flag and the signing user are independent fields. Nothing here requires a user
     * when the flag is true.
     */
    @DataBaseField("set_assinarlaudodigital")
    private Boolean assinarLaudoDigital;
    /**
     * usr_codlaudodigital is held as a String code, not as a UsuarioVO like usuario. Setting it
     * links no user object.
     */
    @DataBaseField("usr_codlaudodigital")
    private String usuarioAssinaLaudoDigital;
    
    public SetorVO() {
    }

    /**
     * @return the tipoAlimentos
     */
    public String getTipoAlimentos() {
        return tipoAlimentos;
    }

    /**
     * @param tipoAlimentos the tipoAlimentos to set
     */
    public void setTipoAlimentos(String tipoAlimentos) {
        this.tipoAlimentos = tipoAlimentos;
    }

    /**
     * @return the cor
     */
    public String getCor() {
        return cor;
    }

    /**
     * @param cor the cor to set
     */
    public void setCor(String cor) {
        this.cor = cor;
    }

    /**
     * @return the impressora
     */
    public String getImpressora() {
        return impressora;
    }

    /**
     * @param impressora the impressora to set
     */
    public void setImpressora(String impressora) {
        this.impressora = impressora;
    }

    /**
     * @return the enviarMensagem
     */
    public Boolean getEnviarMensagem() {
        return enviarMensagem;
    }

    /**
     * @param enviarMensagem the enviarMensagem to set
     */
    public void setEnviarMensagem(Boolean enviarMensagem) {
        this.enviarMensagem = enviarMensagem;
    }

    /**
     * @return the enviarMensagemRetificado
     */
    public Boolean getEnviarMensagemRetificado() {
        return enviarMensagemRetificado;
    }

    /**
     * @param enviarMensagemRetificado the enviarMensagemRetificado to set
     */
    public void setEnviarMensagemRetificado(Boolean enviarMensagemRetificado) {
        this.enviarMensagemRetificado = enviarMensagemRetificado;
    }

    /**
     * @return the identificacaoLamina
     */
    public Integer getIdentificacaoLamina() {
        return identificacaoLamina;
    }

    /**
     * @param identificacaoLamina the identificacaoLamina to set
     */
    public void setIdentificacaoLamina(Integer identificacaoLamina) {
        this.identificacaoLamina = identificacaoLamina;
    }

    /**
     * @return the responsavel
     */
    public String getResponsavel() {
        return responsavel;
    }

    /**
     * @param usuario the usuario to set
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    /**
     * @return the usuario
     */
    public UsuarioVO getUsuario() {
        return usuario;
    }

    /**
     * @param responsavel the responsavel to set
     */
    public void setResponsavel(String responsavel) {
        this.responsavel = responsavel;
    }
    
    public FilialVO getFilial() {
        return filial;
    }

    /**
     * @return the codigo
     */
    public Integer getCodigo() {
        return codigo;
    }

    /**
     * @param codigo the codigo to set
     */
    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    /**
     * @return the descricao
     */
    public String getDescricao() {
        return descricao;
    }

    /**
     * @param descricao the descricao to set
     */
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * @return the sigla
     */
    public String getSigla() {
        return sigla;
    }

    /**
     * @param sigla the sigla to set
     */
    public void setSigla(String sigla) {
        this.sigla = sigla;
    }

    /**
     * @param filial the filial to set.
     */
    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    /**
     * @return the assinarLaudoDigital
     */
    public Boolean getAssinarLaudoDigital() {
        return assinarLaudoDigital;
    }

    /**
     * @return the usuarioAssinaLaudoDigital
     */
    public String getUsuarioAssinaLaudoDigital() {
        return usuarioAssinaLaudoDigital;
    }

    /**
     * @param assinarLaudoDigital the assinarLaudoDigital to set
     */
    public void setAssinarLaudoDigital(Boolean assinarLaudoDigital) {
        this.assinarLaudoDigital = assinarLaudoDigital;
    }

    /**
     * @param usuarioAssinaLaudoDigital the usuarioAssinaLaudoDigital to set
     */
    public void setUsuarioAssinaLaudoDigital(String usuarioAssinaLaudoDigital) {
        this.usuarioAssinaLaudoDigital = usuarioAssinaLaudoDigital;
    }

    /**
     * Delegates to getDescricao, so it returns null when descricao is unset.
     */
    @Override
    public String toString() {
        return getDescricao();
    }
}
