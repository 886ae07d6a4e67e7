/*
 * Wraps an ExameRequisicaoDao for exam-requisition rows. It passes typed CRUD calls and key-map
 * lookups through the DAO and also runs a few direct SQL statements on the examerequisicao table.
 * Every method that needs the DAO's own API casts the inherited dao field, so that field must keep
 * holding the ExameRequisicaoDao set in the constructor. Rows are addressed by four keys: filial,
 * requisicao, exame and material. Overloads without a Statement fall back to
 * Conexao.getStatement() and Variaveis.filialPadrao.
 */
package evtevex.service.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.model.bean.loteexterno.LoteExternoRequisicaoRastreioBean;
import evtevex.model.bean.recepcao.ExameRequisicaoBean;
import evtevex.model.dao.recepcao.ExameRequisicaoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameRequisicaoService extends AbstractThreadService {

    public ExameRequisicaoService() {
        // Every cast to ExameRequisicaoDao below depends on this assignment.
        dao = new ExameRequisicaoDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Beans of any other type, and null, fail the instanceof test and are ignored without
        // error; update and delete behave the same way.
        if (bean instanceof ExameRequisicaoBean) {
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameRequisicaoBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ExameRequisicaoBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set load(String where) throws Exception {
        // Goes through the static AbstractThreadDao.load with the bean class rather than through
        // the dao instance, and passes the where text on as given.
        return AbstractThreadDao.load(ExameRequisicaoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ExameRequisicaoVO.class, where);
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameRequisicaoDao) dao).getBean(chaves);
    }

    /**
     * Lookups by a single code and the parameterless loads below return null; use the key-map
     * variants instead.
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameRequisicaoDao) dao).getVO(chaves);
    }

    /**
     * Runs on the shared statement from Conexao.getStatement(); the overload below keeps the query
     * on the caller's statement.
     */
    public ArrayList<ExameRequisicaoBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameRequisicaoDao) dao).getBeans(chaves, Conexao.getStatement());
    }

    public ArrayList<ExameRequisicaoBean> getBeans(Map<String, Object> chaves, Statement st) throws ThreadDaoException {
        return ((ExameRequisicaoDao) dao).getBeans(chaves, st);
    }

    public void marcarExameComoRecebidoTransporte(Registro registro) throws SQLException {
        ((ExameRequisicaoDao) dao).marcarExameComoRecebidoTransporte(registro);
    }

    public boolean examePossuiExameRequisicao(Statement st, String filial, String requisicao, String exame, String material) throws SQLException {
        return examePossuiExameRequisicaoPerformance(st, filial, requisicao, exame, material);
    }

    public boolean examePossuiExameRequisicaoPerformance(Statement st, String filial, String requisicao, String exame, String material)
            throws SQLException {
        // Counts matching rows instead of loading them, and returns true when at least one row
        // matches all four keys. Filial, requisicao and material go through textoDBEscape with no
        // surrounding quotes, while exame is put inside quotes after textoDB.
        StringBuilder query = new StringBuilder();
        query.append("select count(1) as quantidade from examerequisicao where fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        query.append(" and req_codigo = ").append(StringUtil.textoDBEscape(requisicao));
        query.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("'");
        query.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(material)).append(";");

        ResultSet rs = st.executeQuery(query.toString());
        // An aggregate query without GROUP BY returns one row, so the false branch runs only if
        // the driver returns none; the ResultSet is closed on both paths.
        if (rs.next()) {
            boolean quantidade = rs.getInt("quantidade") > 0;
            DBUtil.fecharResultSet(rs);
            return quantidade;
        }
        DBUtil.fecharResultSet(rs);
        return false;
    }

    public boolean exameJaTemResultadoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material)
            throws SQLException {
        StringBuilder query = new StringBuilder();
        // Unlike the count query above, filial, requisicao and material are appended as given, so
        // callers must pass values already in SQL form, such as plain numbers.
        query.append("select exr_situacao from examerequisicao where fil_codigo = ").append(filial);
        query.append(" and req_codigo = ").append(requisicao);
        query.append(" and exa_codigo = '").append(StringUtil.textoDB(exame)).append("'");
        query.append(" and mco_codigo = ").append(material).append(";");

        ResultSet rs = Conexao.executeQuery(st, query.toString());
        // Only the first matching row is read; a missing row or a blank exr_situacao gives false.
        if (rs.next()) {
            String sit = rs.getString("exr_situacao");
            if (!Funcoes.textoVazio(sit)) {
                return sit.equals("L") || sit.equals("C") || sit.equals("I") || sit.equals("E");
            }
        }
        return false;
    }

    public void updateRequisicaoRecoleta(Statement st, MotivoRecoletaBean motivo, LoteExternoRequisicaoRastreioBean rastreio)
            throws SQLException {
        // Sets one exam row to situation R and stores the server time, the logged-in user and the
        // rastreio status text.
        StringBuilder bui = new StringBuilder("update examerequisicao set ");
        bui.append("exr_situacao = '").append("R").append("', ");
        bui.append("exr_datarecoleta = '").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Funcoes.getDataHoraServidor()))
                .append("', ");
        bui.append(" usr_codrecoleta = '").append(StringUtil.textoDB(Variaveis.login)).append("', ");
        bui.append(" exr_motivorecoleta = '").append(StringUtil.textoDB(rastreio.getDescricaoStatus())).append("', ");
        // A null motivo writes SQL null to mrc_codigo.
        bui.append(" mrc_codigo = ").append(motivo != null ? motivo.getCodigo() : "null");
        // Rastreio and its filial, requisicao and material must be non-null, because they are also
        // turned into strings for the log call below.
        bui.append(" where fil_codigo = ").append(rastreio.getKodigoFilial());
        bui.append(" and req_codigo = ").append(rastreio.getCodigoRequisicao());
        bui.append(" and exa_codigo = '").append(StringUtil.textoDB(rastreio.getCodigoExame())).append("'");
        bui.append(" and mco_codigo = ").append(rastreio.getCodigoMaterial());
        // The update runs before the log entry; if it throws, no situation log is written and
        // arquivaSQL is not reached.
        Conexao.execute(Variaveis.filialPadrao, st, bui.toString());

        // Log de Situação da requisição
        DBUtil.gravaLogSituacaoExameRequisicao(st, rastreio.getKodigoFilial().toString(), rastreio.getCodigoRequisicao().toString(),
                rastreio.getCodigoExame(), rastreio.getCodigoMaterial().toString(), "R", false);
        Conexao.arquivaSQL();
    }

    public boolean getExameModificadoRetificado(Integer codigoFilial, Integer codigoRequisicao, String codigoExame, Integer codigoMaterial)
            throws SQLException {
        return ((ExameRequisicaoDao) dao).getExameModificadoRetificado(codigoFilial, codigoRequisicao, codigoExame, codigoMaterial);
    }

    public List<ExameRequisicaoVO> getVOs(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameRequisicaoDao) dao).getVOs(chaves);
    }
    
    
     /**
      * Defaults to the shared statement, the filial in Variaveis.filialPadrao and isColetaWeb
      * false.
      */
     public List<ExameRequisicaoVO> getVOsIn(Map<String, Object> chaves) throws ThreadDaoException, SQLException {
        return ((ExameRequisicaoDao) dao).getVOsIn(chaves, Conexao.getStatement(), Variaveis.filialPadrao, false);
    }
    
     public List<ExameRequisicaoVO> getVOsIn(Map<String, Object> chaves, Statement st, String filialPadrao, boolean isColetaWeb) throws ThreadDaoException, SQLException {
        return ((ExameRequisicaoDao) dao).getVOsIn(chaves, st, filialPadrao, isColetaWeb);
    }
}
