/*
 * Wraps its own RelatorioNotificaoCompulsoriaDao: filter setters pass straight through to it,
 * impressmir runs the query with those filters, and getFiltros reads the current values back as a
 * map. Column access goes to the Dao's static campos, so getCampos and setCampos act on state
 * shared with every other Dao.
 */
package evtevex.laboratorio.relatorios.resultados.relatorionotificacaocompulsoria;

import evtevex.util.ModeloGridTable;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class RelatorioNotificaoCompulsoriaService {
    
    private RelatorioNotificaoCompulsoriaDao dao;
    
    public RelatorioNotificaoCompulsoriaService() {
        dao = new RelatorioNotificaoCompulsoriaDao();
    }    

    /**
     * Runs the Dao query with the filters set so far; ordem and campoData must be set first, or
     * the Dao throws NullPointerException.
     */
    public ModeloGridTable impressmir() throws SQLException {
        return dao.realizaConsulta();
    }

    public String[] getCampos() {
        return RelatorioNotificaoCompulsoriaDao.getCampos();
    }

    public void setFiltroFilial(String[] filtroFilial) {
        dao.setFiltroFilial(filtroFilial);
    }

    public void setFiltroCidade(String[] filtroCidade) {
        dao.setFiltroCidade(filtroCidade);
    }

    public void setFiltroExame(String[] filtroExame) {
        dao.setFiltroExame(filtroExame);
    }

    public void setFiltroSexo(String filtroSexo) {
        dao.setFiltroSexo(filtroSexo);
    }

    public void setCampoData(String campoData) {
        dao.setCampoData(campoData);
    }

    public void setDataInicial(String dataInicial) {
        dao.setDataInicial(dataInicial);
    }

    public void setDataFinal(String dataFinal) {
        dao.setDataFinal(dataFinal);
    }

    public void setHoraInicial(String horaInicial) {
        dao.setHoraInicial(horaInicial);
    }

    public void setHoraFinal(String horaFinal) {
        dao.setHoraFinal(horaFinal);
    }

    public void setOrdem(Integer ordem) {
        dao.setOrdem(ordem);
    }

    public void setFiltroResultado(String filtroResultado) {
        dao.setFiltroResultado(filtroResultado);
    }

    public void setCampos(String[] campos) {
        RelatorioNotificaoCompulsoriaDao.setCampos(campos);
    }

    public void setFiltroIntervaloHora(boolean filtroIntervaloHora) {
        dao.setFiltroIntervaloHora(filtroIntervaloHora);
    }

    public String getLayoutRelatorio(long moduloAcesso) throws SQLException {
        return dao.getLayoutRelatorio(moduloAcesso);
    }

    /**
     * Collects the Dao's current filter values under fixed keys; intervaloHora is autoboxed to
     * Boolean. After impressmir, filtroFilial holds the default branch if none was set.
     */
    public Map<String, Object> getFiltros() {
        Map<String, Object> filtros = new HashMap<String, Object>();
        filtros.put("filtroDataInicial", dao.getDataInicial());
        filtros.put("filtroDataFinal", dao.getDataFinal());
        filtros.put("filtroHoraInicial", dao.getHoraInicial());
        filtros.put("filtroHoraFinal", dao.getHoraFinal());
        filtros.put("filtroCidade", dao.getFiltroCidade());
        filtros.put("filtroExame", dao.getFiltroExame());
        filtros.put("filtroCidade", dao.getFiltroCidade());
        filtros.put("filtroFilial", dao.getFiltroFilial());
        filtros.put("filtroSexo", dao.getFiltroSexo());
        filtros.put("ordem", dao.getOrdem());
        filtros.put("intervaloHora", dao.isFiltroIntervaloHora());
        filtros.put("filtroResultado", dao.getFiltroResultado());
        
        return filtros;
    }
    
}
