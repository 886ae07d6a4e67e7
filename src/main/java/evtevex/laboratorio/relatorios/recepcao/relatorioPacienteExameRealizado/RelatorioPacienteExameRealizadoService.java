/*
 * Holds the filter choices for the report of patients with performed exams and hands them to
 * RelatorioPacienteExameRealizadoDAO, which runs the query. A caller fills the filters through the
 * setters and then calls gerarRelatorio. That method copies every stored filter into the single
 * DAO instance before asking it for the rows. getModeloRelatorio reads the report layout from the
 * same DAO. The fixed option arrays and campos are exposed through getters so callers can offer
 * them as choices.
 */
package evtevex.laboratorio.relatorios.recepcao.relatorioPacienteExameRealizado;

import java.sql.SQLException;
import java.util.List;

public class RelatorioPacienteExameRealizadoService {

    /**
     * Created once per service and reused on every call. gerarRelatorio passes the current value
     * of each field, including null for filters that were never set.
     */
    private RelatorioPacienteExameRealizadoDAO daoRelatorio = new RelatorioPacienteExameRealizadoDAO();
    /**
     * Ordering labels offered to callers. The chosen value comes back through setFiltroOrdem as an
     * Object and reaches the DAO unchanged.
     */
    private final String[] ordem = {"Código", "Nome", "Endereço completo", "Cidade", "Estado", "Telefone", "E-mail", "Tempo crescente", "Tempo decrescente"};
    /**
     * Option lists for the sex and diabetic filters. The selections return through setFiltroSexo
     * and setFiltroDiabetico as plain Objects.
     */
    private final String[] sexo = {"Masculino", "Feminino", "Todos"};
    private final String[] diabetico = {"Sim", "Não", "Não Informado"};
    /**
     * Filter fields start as null and stay null until their setter is called. Nothing here
     * validates them, so how a null or empty value is treated depends on the DAO.
     */
    private String[] filtroFiliais;
    private String[] filtroCidades;
    private String[] filtroBairro;
    private Object filtroEstados;
    private String[] filtroConvenios;
    private String[] filtroExames;
    private String[] filtroDestinos;
    /**
     * The doctor filter is an Object array, while the council, CRM and UF filters below are
     * separate String arrays. All four are handed to the DAO independently.
     */
    private Object[] filtroMedico;
    private String[] conselho;
    private String[] crm;
    private String[] uf;
    private String[] filtroColeta;
    private String dataInicial;
    private String dataFinal;
    private Object filtroSexo;
    private Object filtroDiabetico;
    private Object filtroOrdem;

    /**
     * Field names returned by getCampos. The array is static and returned directly, so a caller
     * that writes into it changes it for every instance.
     */
    protected static final String campos[]
            = {"codigoFilial", "codigoPaciente", "nomePaciente", "nomeSocialPaciente", "codigoRequisicao", "dataUtlimaRequisicao",
                "tempoUltimaRequisicao", "telefonePaciente", "celularPaciente", "emailPaciente", "whatsappPaciente", "descricaoFilial", "tituloRelatorio", "crmMedico", "nomeMedico", "idadeRequisicao",
                "anomesIdadeRequisicao", "generoPaciente"
            };

    /**
     * Pushes all seventeen stored filters into the DAO and then calls gerarDados, so the filters
     * are in place before the query runs. The title is forwarded unchanged, and any SQLException
     * from the DAO propagates to the caller.
     */
    public List<Object> gerarRelatorio(String tituloRelatorio) throws SQLException {
        daoRelatorio.setFiltroFiliais(filtroFiliais);
        daoRelatorio.setFiltroCidades(filtroCidades);
        daoRelatorio.setFiltroBairro(filtroBairro);
        daoRelatorio.setFiltroEstados(filtroEstados);
        daoRelatorio.setFiltroConvenios(filtroConvenios);
        daoRelatorio.setFiltroExames(filtroExames);
        daoRelatorio.setFiltroDestinos(filtroDestinos);
        daoRelatorio.setDataInicial(dataInicial);
        daoRelatorio.setDataFinal(dataFinal);
        daoRelatorio.setFiltroSexo(filtroSexo);
        daoRelatorio.setFiltroDiabetico(filtroDiabetico);
        daoRelatorio.setFiltroOrdem(filtroOrdem);
        daoRelatorio.setFiltroMedico(filtroMedico);
        daoRelatorio.setFiltroConselho(conselho);
        daoRelatorio.setFiltroCrm(crm);
        daoRelatorio.setFiltroUf(uf);
        daoRelatorio.setFiltroColeta(filtroColeta);
        return daoRelatorio.gerarDados(tituloRelatorio);
    }

    /**
     * Delegates to the DAO without passing any of the filter state held here.
     */
    public String getModeloRelatorio() throws SQLException {
        return daoRelatorio.getModeloRealtorio();
    }

    public String[] getCampos() {
        return campos;
    }

    /**
     * Like the other getters here, it returns the internal array itself rather than a copy.
     */
    public String[] getOrdem() {
        return ordem;
    }

    public String[] getFiltroFiliais() {
        return filtroFiliais;
    }

    public void setFiltroFiliais(String[] filtroFiliais) {
        this.filtroFiliais = filtroFiliais;
    }

    public String[] getFiltroCidades() {
        return filtroCidades;
    }

    public void setFiltroCidades(String[] filtroCidades) {
        this.filtroCidades = filtroCidades;
    }

    public String[] getFiltroBairro() {
        return filtroBairro;
    }

    public void setFiltroBairro(String[] filtroBairro) {
        this.filtroBairro = filtroBairro;
    }

    public Object getFiltroEstados() {
        return filtroEstados;
    }

    public void setFiltroEstados(Object object) {
        this.filtroEstados = object;
    }

    public String[] getFiltroConvenios() {
        return filtroConvenios;
    }

    public void setFiltroConvenios(String[] filtroConvenios) {
        this.filtroConvenios = filtroConvenios;
    }

    public String[] getFiltroExames() {
        return filtroExames;
    }

    public void setFiltroExames(String[] filtroExames) {
        this.filtroExames = filtroExames;
    }

    public String[] getFiltroDestinos() {
        return filtroDestinos;
    }

    public void setFiltroDestinos(String[] filtroDestinos) {
        this.filtroDestinos = filtroDestinos;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public Object getFiltroSexo() {
        return filtroSexo;
    }

    public void setFiltroSexo(Object filtroSexo) {
        this.filtroSexo = filtroSexo;
    }

    public Object getFiltroDiabetico() {
        return filtroDiabetico;
    }

    public void setFiltroDiabetico(Object filtroDiabetico) {
        this.filtroDiabetico = filtroDiabetico;
    }

    public Object getFiltroOrdem() {
        return filtroOrdem;
    }

    public void setFiltroOrdem(Object filtroOrdem) {
        this.filtroOrdem = filtroOrdem;
    }

    public String[] getSexo() {
        return sexo;
    }

    public String[] getDiabetico() {
        return diabetico;
    }

    public String[] getConselho() {
        return conselho;
    }

    public void setConselho(String[] conselho) {
        this.conselho = conselho;
    }

    public String[] getCrm() {
        return crm;
    }

    public void setCrm(String[] crm) {
        this.crm = crm;
    }

    public String[] getUf() {
        return uf;
    }

    public void setUf(String[] uf) {
        this.uf = uf;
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
}
