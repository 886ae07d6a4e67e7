/*
 * Maps one exam record of table "exames" onto annotated fields, identified by the filial and
 * codigo pair, and offers getters, setters and a toVO that reduces the bean to a lighter ExameVO.
 * Each persisted field names its column in a DataBaseField annotation. The two lists marked
 * FieldTransient have no column and hold related history and material entries. The setters here
 * only assign the field; none of them calls addCampoAlterado, as the other beans in this package
 * do. toVO reads through the getters, so an overriding getter would change what the VO receives.
 */
package evtevex.model.bean.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseFieldNotNull;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBasePrimaryKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.FieldTransient;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameHistoricoVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;

import java.util.List;

@DataBaseTable("exames")
public class ExameBean extends AbstractThreadBean {

    /**
     * filial is one of the two fields marked DataBasePrimaryKey. It is the only key field also
     * marked DataBaseForeignKey and is held as a FilialVO object, while codigo is a plain String.
     */
    @DataBaseField(value = "fil_codigo")
    @DataBasePrimaryKey
    @DataBaseForeignKey
    @DataBaseFieldNotNull
    private FilialVO filial;

    /**
     * codigo forms the key together with filial, so the same code string can occur under different
     * filial values.
     */
    @DataBaseField(value = "exa_codigo")
    @DataBasePrimaryKey
    @DataBaseFieldNotNull
    private String codigo;

    @DataBaseField(value = "exa_descricao")
    @DataBaseFieldNotNull
    private String descricao;

    @DataBaseField(value = "exa_sexo")
    private String sexo;

    @DataBaseField(value = "exa_horaentrada")
    private String horaEntrada;

    @DataBaseField(value = "exa_horasaida")
    private String horaSaida;

    @DataBaseField(value = "exa_filtro")
    private String filtro;

    /**
     * proibido is a Boolean, not a boolean, so it can be null as well as true or false. Callers
     * that unbox getProibido must handle null first.
     */
    @DataBaseField(value = "exa_proibido")
    private Boolean proibido;

    @DataBaseField(value = "exa_diagnostico")
    private String diagnostico;

    @DataBaseField(value = "exa_interferencia")
    private String interferencia;

    @DataBaseField(value = "exa_sinonimo")
    private String sinonimo;

    @DataBaseField(value = "exa_salvaparcial")
    private Boolean salvaParcial;

    /**
     * idadeMaxima and idadeMinima are nullable Integers. Each has a companion String type field
     * mapped to its own column, and nothing in this class checks that the minimum is below the
     * maximum.
     */
    @DataBaseField(value = "exa_idademax")
    private Integer idadeMaxima;

    @DataBaseField(value = "exa_idademin")
    private Integer idadeMinima;

    @DataBaseField(value = "exa_idademaxtipo")
    private String tipoIdadeMaxima;

    @DataBaseField(value = "exa_idademintipo")
    private String tipoIdadeMinima;

    /**
     * Unlike proibido, proibidoWeb is an Integer rather than a Boolean, so its type does not limit
     * it to two states.
     */
    @DataBaseField(value = "exa_proibidoweb")
    private Integer proibidoWeb;

    @DataBaseField(value = "exa_qtdeamostras")
    private Integer quantidadeAmostras;

    @DataBaseField(value = "exa_autorizacao")
    private String autorizacao;

    @DataBaseField(value = "exa_soa")
    private String soa;

    @DataBaseField(value = "exa_coa")
    private String coa;

    /**
     * usuarioAssinaturaWeb is marked as a foreign key but is neither in the key nor marked
     * not-null, so it may stay null.
     */
    @DataBaseField(value = "usr_codassinaweb")
    @DataBaseForeignKey
    private UsuarioVO usuarioAssinaturaWeb;

    @DataBaseField(value = "exa_inmetro")
    private Boolean certificadoInmetro;


    /**
     * The two transient lists are not filled anywhere in this class; historicos is reached only
     * through getHistorico and setHistorico.
     */
    @FieldTransient
    private List<ExameHistoricoVO> historicos;

    @FieldTransient
    private List<ExameMatColetaVO> material;


    public FilialVO getFilial() {
        return filial;
    }

    public void setFilial(FilialVO filial) {
        this.filial = filial;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getHoraEntrada() {
        return horaEntrada;
    }

    public void setHoraEntrada(String horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public String getHoraSaida() {
        return horaSaida;
    }

    public void setHoraSaida(String horaSaida) {
        this.horaSaida = horaSaida;
    }

    public String getFiltro() {
        return filtro;
    }

    public void setFiltro(String filtro) {
        this.filtro = filtro;
    }

    public Boolean getProibido() {
        return proibido;
    }

    public void setProibido(Boolean proibido) {
        this.proibido = proibido;
    }

    public String getDiagnostico() {
        return diagnostico;
    }

    public void setDiagnostico(String diagnostico) {
        this.diagnostico = diagnostico;
    }

    public String getInterferencia() {
        return interferencia;
    }

    public void setInterferencia(String interferencia) {
        this.interferencia = interferencia;
    }

    public String getSinonimo() {
        return sinonimo;
    }

    public void setSinonimo(String sinonimo) {
        this.sinonimo = sinonimo;
    }

    public Boolean getSalvaParcial() {
        return salvaParcial;
    }

    public void setSalvaParcial(Boolean salvaParcial) {
        this.salvaParcial = salvaParcial;
    }

    public Integer getIdadeMaxima() {
        return idadeMaxima;
    }

    public void setIdadeMaxima(Integer idadeMaxima) {
        this.idadeMaxima = idadeMaxima;
    }

    public Integer getIdadeMinima() {
        return idadeMinima;
    }

    public void setIdadeMinima(Integer idadeMinima) {
        this.idadeMinima = idadeMinima;
    }

    public String getTipoIdadeMaxima() {
        return tipoIdadeMaxima;
    }

    public void setTipoIdadeMaxima(String tipoIdadeMaxima) {
        this.tipoIdadeMaxima = tipoIdadeMaxima;
    }

    public String getTipoIdadeMinima() {
        return tipoIdadeMinima;
    }

    public void setTipoIdadeMinima(String tipoIdadeMinima) {
        this.tipoIdadeMinima = tipoIdadeMinima;
    }

    public Integer getProibidoWeb() {
        return proibidoWeb;
    }

    public void setProibidoWeb(Integer proibidoWeb) {
        this.proibidoWeb = proibidoWeb;
    }

    public Integer getQuantidadeAmostras() {
        return quantidadeAmostras;
    }

    public void setQuantidadeAmostras(Integer quantidadeAmostras) {
        this.quantidadeAmostras = quantidadeAmostras;
    }

    public String getAutorizacao() {
        return autorizacao;
    }

    public void setAutorizacao(String autorizacao) {
        this.autorizacao = autorizacao;
    }

    public String getSoa() {
        return soa;
    }

    public void setSoa(String soa) {
        this.soa = soa;
    }

    public String getCoa() {
        return coa;
    }

    public void setCoa(String coa) {
        this.coa = coa;
    }

    public UsuarioVO getUsuarioAssinaturaWeb() {
        return usuarioAssinaturaWeb;
    }

    public void setUsuarioAssinaturaWeb(UsuarioVO usuarioAssinaturaWeb) {
        this.usuarioAssinaturaWeb = usuarioAssinaturaWeb;
    }

    public Boolean getCertificadoInmetro() {
        return certificadoInmetro;
    }

    public void setCertificadoInmetro(Boolean certificadoInmetro) {
        this.certificadoInmetro = certificadoInmetro;
    }

    /**
     * The accessor pair is named in the singular while the field is historicos. The setter stores
     * the caller's list reference as is, so later changes to that list show through getHistorico.
     */
    public List<ExameHistoricoVO> getHistorico() {
        return historicos;
    }

    public void setHistorico(List<ExameHistoricoVO> historicos) {
        this.historicos = historicos;
    }

    /**
     * toVO sets only codigo, descricao and filial on a new ExameVO; the other columns and both
     * lists stay on the bean. For example, a bean with codigo "X1", filial F and proibido true
     * yields a VO given X1, F and its description, with no proibido value set on it.
     */
    @Override
    public AbstractThreadBean toVO() {
        ExameVO vo = new ExameVO();
        vo.setCodigo(getCodigo());
        vo.setDescricao(getDescricao());
        vo.setFilial(getFilial());
        return vo;
    }

}
