/*
 * Serves exam records: it opens a search screen filtered by the current branch, forwards update,
 * delete and lookups to an ExameDao, and runs its own SQL on conveniocotaexame to read exam quotas
 * per agreement. Methods needing ExameDao-specific queries cast the inherited dao set in the
 * constructor. Two helpers read a versaoExame value from text and turn it into a "Versão: n"
 * label, with different defaults when the value is absent. The quota queries read
 * Variaveis.filialPadrao and ParametrosGerais.getPrecoMetodologia at call time, so both filtering
 * and mapping follow that shared state.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Exame;
import evtevex.laboratorio.util.faturamento.ConvenioCotaExameBeanAux;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameBean;
import evtevex.model.dao.cadastro.exame.ExameDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExameService extends AbstractThreadService {

    public ExameService() {
        this.dao = new ExameDao();
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        // Delegates with pesquisarProibidos false, so the list hides exams whose exa_proibido is
        // true.
        return pesquisaVO(owner, bean, titulo, false, mostrarCadastro);
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean pesquisarProibidos, boolean mostrarCadastro) {

        // The screen is configured fully before setVisible, and the chosen record is read only
        // after setVisible returns; the branch filter uses the global filialPadrao, not a
        // parameter.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        tela.setTelaCadastro(Exame.getModuloAcesso(), "Cadastro de Exames");

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);

        tela.setColunaOrdenacao("Descrição");

        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao + (!pesquisarProibidos ? " and exa_proibido = false " : ""));

        tela.setService(this);

        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        // Only checks the bean type; no DAO call follows, so a valid ExameBean is not written.
        if (!(bean instanceof ExameBean)) throw new Exception("Tipo recebido é inválido");
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {

        if (!(bean instanceof ExameBean)) throw new Exception("Tipo recebido é inválido");

        // A wrong bean type throws before the DAO is reached, unlike the services for the other
        // exam beans, which return without error.
        dao.update(bean, filial);
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {

        if (!(bean instanceof ExameBean)) throw new Exception("Tipo recebido é inválido");

        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * @param codigo código do exame
     * @return objeto exame cadastrado
     */
    @Deprecated
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        // The cast relies on dao still holding the ExameDao set in the constructor.
        return ((ExameDao) dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((ExameDao) dao).getVO(filial, codigo);
    }

    @Override
    public Set load() throws Exception {

        // Passes a null where clause to the filtered load.
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {

        // Loads ExameVO, the same class that loadVO uses, rather than ExameBean.
        return AbstractThreadDao.load(ExameVO.class, where);
    }

    @Override
    public Set loadVO() throws Exception {

        return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {

        return dao.loadVO(ExameVO.class, where);
    }

    /**
     * Builds one query from the quota key in the argument: con_codigo and mco_codigo are appended
     * unquoted, exa_codigo is quoted with single quotes doubled, and met_codigo is filtered only
     * when price by methodology is on. With the flag off, met_codigo is set to 0 while
     * met_codigo_orginal still takes the column value through the met_codigo_original alias, so a
     * row with met_codigo 4 yields 0 and 4.
     */
    public List<ConvenioCotaExameBeanAux> obterCotaExame(ConvenioCotaExameBeanAux convenioCotaExameBeanAux) throws SQLException {

        List<ConvenioCotaExameBeanAux> list = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        sql.append(" select *, met_codigo as met_codigo_original from conveniocotaexame where fil_codigo = " + Variaveis.filialPadrao);
        sql.append(" and con_codigo = ").append(convenioCotaExameBeanAux.getCon_codigo());
        // aspas simples duplicadas para não quebrar o literal SQL
        sql.append(" and exa_codigo = '").append(String.valueOf(convenioCotaExameBeanAux.getExa_codigo()).replace("'", "''")).append("'");
        sql.append(" and mco_codigo = ").append(convenioCotaExameBeanAux.getMco_codigo());
        if (ParametrosGerais.getPrecoMetodologia()) {
            sql.append(" and met_codigo = ").append(convenioCotaExameBeanAux.getMet_codigo()).append(";");
        }

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());

        // The do-while after the first next() visits every row; an empty result leaves the list
        // empty.
        if (rs.next()) {
            do {
                ConvenioCotaExameBeanAux map = new ConvenioCotaExameBeanAux();
                map.setCon_codigo(rs.getInt("con_codigo"));
                map.setExa_codigo(rs.getString("exa_codigo"));
                map.setMco_codigo(rs.getInt("mco_codigo"));
                if (ParametrosGerais.getPrecoMetodologia()) {
                    map.setMet_codigo(rs.getInt("met_codigo"));
                } else {
                    map.setMet_codigo(0);
                }
                map.setMet_codigo_orginal(rs.getInt("met_codigo_original"));
                map.setCct_quantidade(rs.getInt("cct_quantidade"));
                list.add(map);
            } while (rs.next());
        }

        // The statement is closed before its result set; all rows were already copied into the
        // list.
        st.close();
        rs.close();

        return list;
    }

    /**
     * Returns every quota row of one agreement in the current branch, mapped as in obterCotaExame
     * but with fil_codigo filled. A non-numeric agreement code throws SQLException before any
     * query runs; null skips that check.
     */
    public List<ConvenioCotaExameBeanAux> getAcordados(String convenio) throws SQLException {

        List<ConvenioCotaExameBeanAux> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select *, met_codigo as met_codigo_original  from conveniocotaexame where fil_codigo = " + Variaveis.filialPadrao);
        if (convenio != null && !Funcoes.isNumeric(convenio.trim())) {
            throw new SQLException("Código de convênio inválido: " + convenio);
        }
        sql.append(" and con_codigo = ").append(convenio);


        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());


        while (rs.next()) {

            ConvenioCotaExameBeanAux map = new ConvenioCotaExameBeanAux();
            map.setFil_codigo(rs.getInt("fil_codigo"));
            map.setCon_codigo(rs.getInt("con_codigo"));
            map.setExa_codigo(rs.getString("exa_codigo"));
            map.setMco_codigo(rs.getInt("mco_codigo"));

            if (ParametrosGerais.getPrecoMetodologia()) {
                map.setMet_codigo(rs.getInt("met_codigo"));
            } else {
                map.setMet_codigo(0);
            }

            map.setMet_codigo_orginal(rs.getInt("met_codigo_original"));
            map.setCct_quantidade(rs.getInt("cct_quantidade"));

            list.add(map);

        }


        st.close();
        rs.close();

        return list;
    }

    /**
     * @param xml
     * @return Versao do Exame
     */
    public String verificaVersaoModeloXML(String xml) {
        // analisando se trata-se de um exame antigo, ou seja, não contem o xml,
        // ou deve ser nulo. Caso seja, até lá não tinha controle de versão, e
        // assume a versão 1:
        if ((xml != null) && (StringUtil.getValor(xml, "versaoExame") != null)) {
            // Traced: a versaoExame value "3" gives "Versão: 3", an empty value gives "Versão: 1",
            // and null xml or a null value from StringUtil.getValor falls to the else branch with
            // the same "Versão: 1".
            return "Versão: " + (!StringUtil.getValor(xml, "versaoExame").isEmpty() ? StringUtil.getValor(xml, "versaoExame") : "1");
        } else {
            return "Versão: 1";
        }
    }

    public ExameVO buscaDadosExame(String filCodigo, String exaCodigo) throws SQLException {
        // The DAO method is named buscaDadosExames; its result is returned unchanged.
        return ((ExameDao) dao).buscaDadosExames(filCodigo, exaCodigo);
    }

    public String getCodigoRecipiente(String filial, String exame, int mco, String tabela) throws SQLException {
        return ((ExameDao) dao).getCodigoRecipiente(filial, exame, mco, tabela);
    }

    public List<Registro> buscarExameAMB(String codigoFilial, String codigoConvenio, String codigoAMB) throws Exception {

        return ((ExameDao) dao).buscarExameAMB(codigoFilial, codigoConvenio, codigoAMB);
    }

    /**
     * The DAO takes the branch first, so the arguments are reordered here.
     */
    public void atualizarInterfaceExameRequisicao(String codExame, Integer codMatCol, String filialPadrao) throws SQLException {

        ((ExameDao) dao).atualizarInterfaceExameRequisicao(filialPadrao, codExame, codMatCol);
    }

    /**
     * Search the version of the report, for that exam
     *
     * @param notificacaoCabecalho
     * @return Notification version
     */
    public String verificaVersaoNotificao(String notificacaoCabecalho) {
        // analyzing if it is an old exam, that is, it does not contain the
        // xml, or should be null. If so, until there there was no version
        // control, and assume version 0:
        if ((notificacaoCabecalho != null) && (StringUtil.getValor(notificacaoCabecalho, "versaoExame") != null)) {
            // Unlike verificaVersaoModeloXML, absent text or value yields "Versão: 0", yet an
            // empty value still yields "Versão: 1".
            return "Versão: " + (!StringUtil.getValor(notificacaoCabecalho, "versaoExame").isEmpty() ? StringUtil.getValor(notificacaoCabecalho, "versaoExame") : "1");
        } else {
            return "Versão: 0";
        }
    }

    public String getCabecalhoModeloNotificacao() throws SQLException {

        return ((ExameDao) dao).getCabecalhoModeloNotificacao();
    }
}
