/*
 * Forwards report filter values, the date range, ordering and the column selection to one DAO
 * instance, and runs that DAO's query on demand. Callers set the filters first and then call
 * imprimir, which returns the query result as a ModeloGridTable. getFiltros reads the stored
 * values back from the same DAO so they can accompany the report. The layout lookup goes through
 * the same DAO and is keyed by the access module code passed in.
 */
package evtevex.laboratorio.relatorios.gerencial.recepcao.relatorioexamessolicitadossetorconvenio;

import evtevex.util.ModeloGridTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RelatorioExamesSolicitadosSetorConvenioService {

    /**
     * One DAO per service instance, and every setter writes into it, so the filters set on this
     * service are the ones imprimir queries with.
     */
    private RelatorioExamesSolicitadosSetorConvenioDAO dao = new RelatorioExamesSolicitadosSetorConvenioDAO();

    public ModeloGridTable imprimir() throws SQLException {
        return dao.realizaConsulta();
    }

    /**
     * getCampos and setCampos call static DAO methods instead of going through the dao field, so
     * they do not depend on this instance or on its filters.
     */
    public String[] getCampos() {
        return RelatorioExamesSolicitadosSetorConvenioDAO.getCampos();
    }

    public void setFiltroFilial(String[] filtroFilial) {
        dao.setFiltroFilial(filtroFilial);
    }

    public void setFiltroConvenio(String[] filtroConvenio) {
        dao.setFiltroConvenio(filtroConvenio);
    }

    public void setFiltroSetor(String[] filtroSetor) {
        dao.setFiltroSetor(filtroSetor);
    }

    public void setFiltroEstacao(String[] filtroEstacao) {
        dao.setFiltroEstacao(filtroEstacao);
    }

    public void setFiltroColeta(String[] filtroColeta) {
        dao.setFiltroColeta(filtroColeta);
    }

    public void setFiltroExame(String[] filtroExame) {
        dao.setFiltroExame(filtroExame);
    }

    public void setFiltroMaterial(String[] filtroMaterial) {
        dao.setFiltroMaterial(filtroMaterial);
    }

    public void setFiltroGrupo(String[] filtroGrupo) {
        dao.setFiltroGrupo(filtroGrupo);
    }

    public void setFiltroMedico(String[] filtroMedico) {
        dao.setFiltroMedico(filtroMedico);
    }

    public void setFiltroCrm(String[] filtroCrm) {
        dao.setFiltroCrm(filtroCrm);
    }

    public void setFiltroUf(String[] filtroUf) {
        dao.setFiltroUf(filtroUf);
    }

    public void setFiltroDestino(String[] filtroDestino) {
        dao.setFiltroDestino(filtroDestino);
    }

    public void setDataInicial(String dataInicial) {
        dao.setDataInicial(dataInicial);
    }

    public void setDataFinal(String dataFinal) {
        dao.setDataFinal(dataFinal);
    }

    public void setOrdem(String ordem) {
        dao.setOrdem(ordem);
    }

    public void setCampos(String[] campos) {
        RelatorioExamesSolicitadosSetorConvenioDAO.setCampos(campos);
    }

    public String getLayoutRelatorio(long moduloAcesso) throws SQLException {
        return dao.getLayoutRelatorio(moduloAcesso);
    }

    public void setCampoData(String campoData) {
        dao.setCampoData(campoData);
    }

    /**
     * Builds a fresh map on each call from the DAO getters. The CRM, UF and date-field values that
     * have setters here are not put in the map, and the ordering is stored under the key
     * ordemRelatorio.
     */
    public Map<String, Object> getFiltros() {
        Map<String, Object> filtros = new HashMap<>();

        filtros.put("filtroFilial", dao.getFiltroFilial());
        filtros.put("filtroConvenio", dao.getFiltroConvenio());
        filtros.put("filtroSetor", dao.getFiltroSetor());
        filtros.put("filtroEstacao", dao.getFiltroEstacao());
        filtros.put("filtroColeta", dao.getFiltroColeta());
        filtros.put("filtroExame", dao.getFiltroExame());
        filtros.put("filtroMaterial", dao.getFiltroMaterial());
        filtros.put("filtroGrupo", dao.getFiltroGrupo());

        filtros.put("filtroMedico", dao.getFiltroMedico());

        filtros.put("filtroDestino", dao.getFiltroDestino());
        filtros.put("filtroDataInicial", dao.getDataInicial());
        filtros.put("filtroDataFinal", dao.getDataFinal());
        filtros.put("ordemRelatorio", dao.getOrdem());

        return filtros;
    }
}
