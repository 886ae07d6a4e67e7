/*
 * Collects the filter choices for a patient-contact report and passes them to
 * RelatorioRegistroContatoPacienteDao. Callers set the filters through the setters, then call
 * geraRelatorio, which sends twelve values to the DAO in a fixed order. There is no separate DAO
 * setter step before the query here. getEstados and getOrdem supply the choices a caller may
 * offer, and campos names the report fields.
 */
package evtevex.service.relatorio.recepcao;

import evtevex.comum.ConstantesGerais;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.dao.relatorio.recepcao.RelatorioRegistroContatoPacienteDao;
import evtevex.util.ArraysUtil;

import java.sql.SQLException;
import java.util.List;

public class RelatorioRegistroContatoPacienteService {

    /**
     * Each instance has its own DAO, used only by geraRelatorio and getModeloRelatorio.
     */
    private RelatorioRegistroContatoPacienteDao dao = new RelatorioRegistroContatoPacienteDao();
    public static final String TODOS = "Todos";
    public static final String NAO_INFORMADO = "Não Informado";
    public static final String SIM = "Sim";
    public static final String NAO = "Não";

    private final String[] estados = ArraysUtil.concatenar(new String[]{TODOS}, ConstantesGerais.ESTADOS);

    private final String[] sexo = {TODOS, "Feminino", "Masculino"};

    private final String[] fumante = {TODOS, SIM, NAO, NAO_INFORMADO};

    private final String[] diabetico = {TODOS, SIM, NAO, NAO_INFORMADO};

    /**
     * Only two sort choices exist, and ordemRelatorio is passed to the DAO as the plain label.
     */
    private final String[] ordem = {"Código", "Nome"};

    /**
     * The multi-value filters stay null until set and go to the DAO unchanged, whether null, empty
     * or filled.
     */
    private String[] filtroFilial;
    private String[] filtroCidade;
    private String[] filtroConvenio;
    private String[] filtroDestino;
    /**
     * These two filters are Object[], so their element type is whatever the caller stored.
     */
    private Object[] filtroMedico;
    private String[] filtroColeta;
    private Object[] filtroPaciente;
    private String[] filtroSetor;

    /**
     * Dates are plain strings, and nothing here parses or orders them.
     */
    private String filtroDataInicial;
    private String filtroDataFinal;
    private String filtroEstado;

    private String ordemRelatorio;

    /**
     * ATENÇÃO - Para criar um novo campo tem que adicionar ele tambem no
     * modelo do relatório
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL,
      new String[]{
        "codigoPaciente",
        "nomePaciente",
        "nomeSocialPaciente",
        "sexoPaciente",
        "dataNascimentoPaciente",
        "vipPaciente",
        "grupoSanguineoPaciente",
        "fatorRhPaciente",
        "fatorDuPaciente",
        "corPaciente",
        "observacaoPaciente",
        "dadoClinicoPaciente",
        "pesoPaciente",
        "alturaPaciente",
        "titularConvenioPaciente",
        "profissaoPaciente",
        "rgPaciente",
        "cpfPaciente",
        "estadoCivilPaciente",
        "numeroFilhosPaciente",
        "dumPaciente",
        "codigoCidadePaciente",
        "celularPaciente",
        "foneComercialPaciente",
        "fonePaciente",
        "cepPaciente",
        "complementoPaciente",
        "enderecoPaciente",
        "cidadePaciente",
        "emailPaciente",
        "idadePaciente",
        "maePaciente",
        "paiPaciente",
        "whatsAppPaciente",
        "cartaoSUSPaciente",
        "fumantePaciente",
        "diabeticoPaciente",
        "proprietarioAnimal",
        "pelagemAnimal",
        "descricaoEspecieAnimal",
        "descricaoRacaAnimal",
        "dataUltimoAtendimento",
        "codigoRequisicao",
        "usuarioContato",
        "tituloRelatorio",
        "dataContato",
        "horaContato",
        "dataHoraCadastro",
        "observacaoHistorico",
        "motivoCodigo",
        "motivoDescricao",
        "motivoExigeObservacao"
      });

    /**
     * The arguments are positional, so a new or reordered filter needs this call and the DAO
     * signature changed together. Any SQLException goes to the caller.
     */
    public List<Object> geraRelatorio() throws SQLException {
        return dao.geraRelatorio(filtroFilial, filtroCidade, filtroConvenio, filtroDestino, filtroMedico,
          filtroColeta, filtroPaciente, filtroSetor, filtroDataInicial, filtroDataFinal, filtroEstado,
          ordemRelatorio);
    }

    /**
     * Returns the DAO's report template, and any SQLException from the DAO goes to the caller.
     */
    public String getModeloRelatorio() throws SQLException {
        return dao.getModeloRealtorio();
    }

//    GETTER'S - SETTER'S
    public String[] getEstados() {
        // Returns the internal array rather than a copy, so writing into it changes this
        // instance's choices.
        return estados;
    }

    public String[] getOrdem() {
        return ordem;
    }

    public static String[] getCampos() {
        // Returns the shared static array, so changing an entry affects every instance.
        return campos;
    }

    public String[] getFiltroFilial() {
        return filtroFilial;
    }

    /**
     * Stores the caller's reference, so later changes to that array are seen by the next
     * geraRelatorio.
     */
    public void setFiltroFilial(String[] filtroFilial) {
        this.filtroFilial = filtroFilial;
    }

    public String[] getFiltroCidade() {
        return filtroCidade;
    }

    public void setFiltroCidade(String[] filtroCidade) {
        this.filtroCidade = filtroCidade;
    }

    public String[] getFiltroConvenio() {
        return filtroConvenio;
    }

    public void setFiltroConvenio(String[] filtroConvenio) {
        this.filtroConvenio = filtroConvenio;
    }

    public String[] getFiltroDestino() {
        return filtroDestino;
    }

    public void setFiltroDestino(String[] filtroDestino) {
        this.filtroDestino = filtroDestino;
    }

    public Object[] getFiltroMedico() {
        return filtroMedico;
    }

    public void setFiltroMedico(Object[] filtroMedico) {
        this.filtroMedico = filtroMedico;
    }

    public String[] getFiltroColeta() {
        return filtroColeta;
    }

    public void setFiltroColeta(String[] filtroColeta) {
        this.filtroColeta = filtroColeta;
    }

    public Object[] getFiltroPaciente() {
        return filtroPaciente;
    }

    public void setFiltroPaciente(Object[] filtroPaciente) {
        this.filtroPaciente = filtroPaciente;
    }

    public String[] getFiltroSetor() {
        return filtroSetor;
    }

    public void setFiltroSetor(String[] filtroSetor) {
        this.filtroSetor = filtroSetor;
    }

    public String getFiltroDataInicial() {
        return filtroDataInicial;
    }

    public void setFiltroDataInicial(String filtroDataInicial) {
        this.filtroDataInicial = filtroDataInicial;
    }

    public String getFiltroDataFinal() {
        return filtroDataFinal;
    }

    public void setFiltroDataFinal(String filtroDataFinal) {
        this.filtroDataFinal = filtroDataFinal;
    }

    public String getFiltroEstado() {
        return filtroEstado;
    }

    public void setFiltroEstado(String filtroEstado) {
        this.filtroEstado = filtroEstado;
    }

    public String getOrdemRelatorio() {
        return ordemRelatorio;
    }

    /**
     * The value is not checked against getOrdem and reaches the DAO as given.
     */
    public void setOrdemRelatorio(String ordemRelatorio) {
        this.ordemRelatorio = ordemRelatorio;
    }

}
