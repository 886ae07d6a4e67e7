/*
 * Finds nonconformities for analysis. Its write methods have empty bodies and most reads return
 * null, so loadVO(where) on a NaoConformidadeDao is the only loader that reaches the database.
 * getCodigoNcfUsuarioLogado selects the nonconformity codes in the default branch that are tied to
 * the user in Variaveis.login, either as the record's own usr_codigo or through
 * setoresnaoconformidadeusuario rows, and turns them into an "and nac_codigo in (...)" fragment.
 * pesquisaVOAnaliseNcf appends that fragment to the search screen's filter, limited either to one
 * given situation or to situations A and L.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.NaoConformidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.NaoConformidadeVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

public class AnalisarNaoConformidadeService extends AbstractThreadService {

    public AnalisarNaoConformidadeService() {
        dao = new NaoConformidadeDao();
    }

    /**
     * Insert, update and delete have empty bodies, so calls made through this service change
     * nothing.
     */
    @Override
    public void insert(final evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao,
            String filiais) throws Exception {

    }

    @Override
    public void update(evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao,
            String filiais) throws Exception {

    }

    @Override
    public void delete(evtevex.model.AbstractThreadBean bean, Object codigo, String filialPadrao,
            String filiais) throws Exception {

    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(final String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set load(final String where) throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(final String where) throws Exception {
        // Loads NaoConformidadeVO objects for the given where clause; every other loader here
        // returns null.
        return dao.loadVO(NaoConformidadeVO.class, where);
    }

    /**
     * Covers records in situation A or L. Because AND binds before OR in the where clause, a
     * record matches when it has a linked row and its own usr_codigo is the login, or when a
     * linked row's usr_codigo is the login. A record with no linked rows is therefore never
     * returned.
     */
    public StringBuilder getCodigoNcfUsuarioLogado() {
        try {

            final StringBuilder sbSql = new StringBuilder();
            final StringBuilder sbSqlVo = new StringBuilder();
            final StringBuilder codNac = new StringBuilder();

            sbSql.append(" select distinct nac.nac_codigo from naoconformidade as nac ");
            sbSql.append("   left join setoresnaoconformidadeusuario as sna on sna.fil_codigo = nac.fil_codigo and sna.nac_codigo = nac.nac_codigo ");
            sbSql.append("  where nac.fil_codigo = ").append(Variaveis.filialPadrao);
            sbSql.append(" \t\tand  (nac.nac_situacao = '").append("A").append(
            "' or nac.nac_situacao = '").append("L").append("') ");
            sbSql.append(" \t\tand (nac.nac_codigo = sna.nac_codigo and nac.usr_codigo = ? ");
            sbSql.append(" \t\t or sna.usr_codigo = ?) ");
            sbSql.append("  order by nac.nac_codigo ");

            final Statement st = Conexao.getStatement();
            final PreparedStatement ps = st.getConnection().prepareStatement(sbSql.toString());
            // Both placeholders take the same login value.
            ps.setString(1, Variaveis.login);
            ps.setString(2, Variaveis.login);
            final ResultSet resultSet = ps.executeQuery();

            // With no rows the returned builder stays empty, so appending it to a filter adds
            // nothing and does not narrow the search to the user's codes.
            if(resultSet.next()) {
                sbSqlVo.append(" and nac_codigo in ( ");

                do {
                    codNac.append(resultSet.getInt("nac_codigo")).append(",");
                } while (resultSet.next());

                // This drops the trailing comma; for example, codes 3 and 7 build "3,7," and the
                // result is " and nac_codigo in ( 3,7)".
                sbSqlVo.append(codNac.substring(0, codNac.length() - 1));
                sbSqlVo.append(")");
            }

            resultSet.close();
            ps.close();
            st.close();

            return sbSqlVo;
        } catch (final Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível buscar não conformidade para análise", e.getStackTrace());
            return null;
        }

    }

    /**
     * Runs the same query and builds the same fragment, but the situation comes from tipo as
     * parameter 1, and the login fills parameters 2 and 3.
     */
    public StringBuilder getCodigoNcfUsuarioLogado(String tipo) {
        try {

            final StringBuilder sbSql = new StringBuilder();
            final StringBuilder sbSqlVo = new StringBuilder();
            final StringBuilder codNac = new StringBuilder();

            sbSql.append(" select distinct nac.nac_codigo from naoconformidade as nac ");
            sbSql.append("   left join setoresnaoconformidadeusuario as sna on sna.fil_codigo = nac.fil_codigo and sna.nac_codigo = nac.nac_codigo ");
            sbSql.append("  where nac.fil_codigo = ").append(Variaveis.filialPadrao);
            sbSql.append(" \t\tand  nac.nac_situacao = ? ");
            sbSql.append(" \t\tand (nac.nac_codigo = sna.nac_codigo and nac.usr_codigo = ? ");
            sbSql.append(" \t\t or sna.usr_codigo = ?) ");
            sbSql.append("  order by nac.nac_codigo ");

            final Statement st = Conexao.getStatement();
            final PreparedStatement ps = st.getConnection().prepareStatement(sbSql.toString());
            ps.setString(1, tipo);
            ps.setString(2, Variaveis.login);
            ps.setString(3, Variaveis.login);
            final ResultSet resultSet = ps.executeQuery();

            if(resultSet.next()) {
                sbSqlVo.append(" and nac_codigo in ( ");

                do {
                    codNac.append(resultSet.getInt("nac_codigo")).append(",");
                } while (resultSet.next());

                sbSqlVo.append(codNac.substring(0, codNac.length() - 1));
                sbSqlVo.append(")");
            }

            resultSet.close();
            ps.close();
            st.close();

            return sbSqlVo;
        } catch (final Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível buscar não conformidade para análise", e.getStackTrace());
            return null;
        }

    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
            return null;
    }

    /**
     * Searches one situation. Single quotes in situacao are doubled before it is placed in quotes,
     * and then the user's code fragment for that same situation is appended.
     */
    public AbstractThreadVO pesquisaVOAnaliseNcf(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String situacao) {
        final FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if(mostrarCadastro) {
            tela.setTelaCadastro(evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade.getModuloAcesso(), "Pesquisando não conformidades");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        // For example, situacao "A" with codes 3 and 7 gives " fil_codigo = <branch> and
        // nac_situacao = 'A'  and nac_codigo in ( 3,7)".
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and nac_situacao = '" + String.valueOf(situacao).replace("'", "''") +"' " + getCodigoNcfUsuarioLogado(situacao).toString());
        // Unlike the cadastro searches, this screen opens without running the query.
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Uses the same screen for records in situation L or A and appends the fragment from the
     * no-argument code query.
     */
    public AbstractThreadVO pesquisaVOAnaliseNcf(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        final FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if(mostrarCadastro) {
            tela.setTelaCadastro(evtevex.laboratorio.qualidade.naoconformidade.AbrirNaoConformidade.getModuloAcesso(), "Pesquisando não conformidades");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("ncfData", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setFiltro(" fil_codigo = " + Variaveis.filialPadrao + " and (nac_situacao = '" + "L" +"' or nac_situacao = '"+ "A" +"') " + getCodigoNcfUsuarioLogado().toString());
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();

    }

}
