/*
 * Collects the filter choices for a report of attended patients, companies or animals and passes
 * them to RelatorioPacientesAtendidosDao to build it. Callers fill the filter fields through the
 * setters and then call geraRelatorio. That method first sets the exam-situation value on the DAO,
 * then passes the other twenty-two filters to the DAO's geraRelatorio in a fixed argument order.
 * The option arrays supply the choices a caller may offer. Title, description and image are all
 * chosen from Variaveis.tipoFilialPadrao by the same three-way test.
 */
package evtevex.service.relatorio.recepcao;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.model.dao.relatorio.recepcao.RelatorioPacientesAtendidosDao;
import evtevex.relatorio.bean.RetornoFiltroIdade;
import evtevex.util.ArraysUtil;

import java.sql.SQLException;
import java.util.List;

public class RelatorioPacientesAtendidosService {

    /**
     * Each service instance owns its own DAO, and geraRelatorio puts the exam-situation value on
     * it, so that value stays on this DAO between calls.
     */
    private RelatorioPacientesAtendidosDao dao = new RelatorioPacientesAtendidosDao();
    public static final String TODOS = "Todos";
    public static final String NAO_INFORMADO = "Não Informado";
    public static final String SIM = "Sim";
    public static final String NAO = "Não";

    private final String[] estados = ArraysUtil.concatenar(new String[]{TODOS}, ConstantesGerais.ESTADOS);

    private final String[] sexo = {TODOS, "Feminino", "Masculino"};

    private final String[] fumante = {TODOS, SIM, NAO, NAO_INFORMADO};

    private final String[] diabetico = {TODOS, SIM, NAO, NAO_INFORMADO};

    private final String[] ordem = {"Código", "Nome", "Cidade", "Estado", "Cidade/Estado", "Endereço", "E-mail", "Data Nascimento", "Últ. atendimento crescente", "Últ. atendimento decrescente"};

    /**
     * The multi-value filters stay null until a setter runs and are passed to the DAO as given, so
     * the DAO sees null, empty and filled arrays alike.
     */
    private String[] filtroFilial;
    private String[] filtroCidade;
    private String[] filtroEmpresa;
    private String[] filtroConvenio;
    private String[] filtroExame;
    private String[] filtroDestino;
    /**
     * filtroMedico and filtroPaciente are Object[], so whatever element type the caller stores is
     * what the DAO receives.
     */
    private Object[] filtroMedico;
    private String[] filtroColeta;
    private Object[] filtroPaciente;
    private String[] filtroSetor;

    /**
     * The exam-situation filter is the only one not passed as a geraRelatorio argument; it is set
     * on the DAO through its own setter.
     */
    private String filtroSituacaoExame;

    /**
     * Dates are kept as plain strings, and nothing here parses them or checks that the start comes
     * before the end.
     */
    private String filtroDataInicial;
    private String filtroDataFinal;

    /**
     * The age bounds are RetornoFiltroIdade objects and are sent together with the
     * filtroIdadeAtual flag.
     */
    private RetornoFiltroIdade filtroIdadeInicial;
    private RetornoFiltroIdade filtroIdadeFinal;

    private String filtroEstado;
    private String filtroSexo;
    private String filtroFumante;
    private String filtroDiabetico;

    private String ordemRelatorio;

    /**
     * These flags default to false when their setters are never called.
     */
    private boolean filtroComEmail;
    private boolean filtroVIP;
    private boolean filtroIdadeAtual;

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
        "anoMesPaciente",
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
        "idadeRequisicao",
        "anoMesRequisicao",
        "tituloRelatorio",
        "generoPaciente"
      });

    /**
     * The test is case-insensitive: "A" or "a" describes companies, "V" or "v" animals, and any
     * other value patients. tipoFilialPadrao must be non-null here, because equalsIgnoreCase is
     * called on it.
     */
    public String getDescricao() {
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            return "Apresenta as informações das Empresas atendidas no período indicado";
        }
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            return "Apresenta as informações dos Animais atendidos no período indicado";
        }
        return "Apresenta as informações dos Pacientes atendidos no período indicado";
    }

    /**
     * This uses the same three-way test as getDescricao, so title, description and image match for
     * a given tipoFilialPadrao. It is static, so it needs no instance.
     */
    public static String getTitulo() {
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            return "Empresas Atendidas";
        }
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            return "Animais Atendidos";
        }
        return "Pacientes Atendidos";
    }

    /**
     * The image path follows the same "A" / "V" / other choice as the title, for example "V" gives
     * relatorios/rel_atendimento_animal.jpg.
     */
    public static String getImagem() {
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            return "relatorios/rel_atendimento_empresa.jpg";
        }
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            return "relatorios/rel_atendimento_animal.jpg";
        }
        return "relatorios/rel_atendimento_paciente.jpg";
    }

    /**
     * The exam-situation value is set on the DAO before the query call, so each run uses the value
     * present at call time.
     */
    public List<Object> geraRelatorio() throws SQLException {
        dao.setFiltroSituacaoExame(filtroSituacaoExame);

        // The arguments are positional: adding, removing or reordering a filter means changing
        // this call and the DAO method signature together. Any SQLException from the DAO goes to
        // the caller.
        return dao.geraRelatorio(filtroFilial, filtroCidade, filtroEmpresa, filtroConvenio, filtroExame, filtroDestino, filtroMedico,
          filtroColeta, filtroPaciente, filtroSetor, filtroDataInicial, filtroDataFinal, filtroIdadeInicial, filtroIdadeFinal,
          filtroEstado, filtroSexo, filtroFumante, filtroDiabetico, ordemRelatorio, filtroComEmail, filtroVIP, filtroIdadeAtual);
    }

    /**
     * Returns the report template from the DAO, and the DAO's SQLException goes to the caller.
     */
    public String getModeloRelatorio() throws SQLException {
        return dao.getModeloRealtorio();
    }

//    GETTER'S - SETTER'S
    public String[] getEstados() {
        // Returns the array itself, not a copy, so a caller that writes into it changes this
        // instance's list.
        return estados;
    }

    public String[] getSexo() {
        return sexo;
    }

    public String[] getFumante() {
        return fumante;
    }

    public String[] getDiabetico() {
        return diabetico;
    }

    public String[] getOrdem() {
        return ordem;
    }

    public static String[] getCampos() {
        // Returns the shared static array, so a write into it affects every instance and every
        // caller of getCampos.
        return campos;
    }

    public String[] getFiltroFilial() {
        return filtroFilial;
    }

    /**
     * Stores the caller's array reference, so later changes the caller makes to that array show up
     * in the next geraRelatorio.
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

    public String[] getFiltroEmpresa() {
        return filtroEmpresa;
    }

    public void setFiltroEmpresa(String[] filtroEmpresa) {
        this.filtroEmpresa = filtroEmpresa;
    }

    public String[] getFiltroConvenio() {
        return filtroConvenio;
    }

    public void setFiltroConvenio(String[] filtroConvenio) {
        this.filtroConvenio = filtroConvenio;
    }

    public String[] getFiltroExame() {
        return filtroExame;
    }

    public void setFiltroExame(String[] filtroExame) {
        this.filtroExame = filtroExame;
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

    /**
     * The array is stored as given; its element type is not checked here.
     */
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

    /**
     * The string is stored unchanged, and its format is left to the DAO.
     */
    public void setFiltroDataInicial(String filtroDataInicial) {
        this.filtroDataInicial = filtroDataInicial;
    }

    public String getFiltroDataFinal() {
        return filtroDataFinal;
    }

    public void setFiltroDataFinal(String filtroDataFinal) {
        this.filtroDataFinal = filtroDataFinal;
    }

    public RetornoFiltroIdade getFiltroIdadeInicial() {
        return filtroIdadeInicial;
    }

    /**
     * The age object is stored by reference and only read when geraRelatorio runs.
     */
    public void setFiltroIdadeInicial(RetornoFiltroIdade filtroIdadeInicial) {
        this.filtroIdadeInicial = filtroIdadeInicial;
    }

    public RetornoFiltroIdade getFiltroIdadeFinal() {
        return filtroIdadeFinal;
    }

    public void setFiltroIdadeFinal(RetornoFiltroIdade filtroIdadeFinal) {
        this.filtroIdadeFinal = filtroIdadeFinal;
    }

    public String getFiltroEstado() {
        return filtroEstado;
    }

    public void setFiltroEstado(String filtroEstado) {
        this.filtroEstado = filtroEstado;
    }

    public String getFiltroSexo() {
        return filtroSexo;
    }

    public void setFiltroSexo(String filtroSexo) {
        this.filtroSexo = filtroSexo;
    }

    public String getFiltroFumante() {
        return filtroFumante;
    }

    public void setFiltroFumante(String filtroFumante) {
        this.filtroFumante = filtroFumante;
    }

    public String getFiltroDiabetico() {
        return filtroDiabetico;
    }

    public void setFiltroDiabetico(String filtroDiabetico) {
        this.filtroDiabetico = filtroDiabetico;
    }

    public String getOrdemRelatorio() {
        return ordemRelatorio;
    }

    /**
     * The value is expected to match one of the getOrdem labels, but nothing here checks that.
     */
    public void setOrdemRelatorio(String ordemRelatorio) {
        this.ordemRelatorio = ordemRelatorio;
    }

    public boolean isFiltroComEmail() {
        return filtroComEmail;
    }

    public void setFiltroComEmail(boolean filtroComEmail) {
        this.filtroComEmail = filtroComEmail;
    }

    public boolean isFiltroVIP() {
        return filtroVIP;
    }

    public void setFiltroVIP(boolean filtroVIP) {
        this.filtroVIP = filtroVIP;
    }

    public boolean isFiltroIdadeAtual() {
        return filtroIdadeAtual;
    }

    /**
     * This flag is passed alongside the two age bounds in geraRelatorio.
     */
    public void setFiltroIdadeAtual(boolean filtroIdadeAtual) {
        this.filtroIdadeAtual = filtroIdadeAtual;
    }

    public String getFiltroSituacaoExame() {
        return filtroSituacaoExame;
    }

    /**
     * The new value reaches the DAO only at the next geraRelatorio, which is where it is copied to
     * the DAO.
     */
    public void setFiltroSituacaoExame(String filtroSituacaoExame) {
        this.filtroSituacaoExame = filtroSituacaoExame;
    }

}
