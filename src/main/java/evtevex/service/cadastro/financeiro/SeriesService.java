/*
 * Wraps SeriesDao so the inherited insert, update, delete and lookup methods work on SeriesBean
 * records, adding overloads keyed by filial. gravaAutoCopiaSemCommit copies one series to a list
 * of filial codes by rewriting the bean's FilialVO field before each insert, update or delete. It
 * also opens search dialogs over the series table. Static helpers read and write the optional
 * ser_relacionarnfse column, after first checking that the column exists.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Series;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.dao.cadastro.financeiro.SeriesDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

public class SeriesService extends AbstractThreadService{

    
    /**
     * The inherited dao field must hold a SeriesDao, because the filial-scoped get, getVO and
     * loadVO overloads cast it back to that type.
     */
    public SeriesService() {
        dao = new SeriesDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
       // Rejects any bean that is not a SeriesBean before anything reaches the DAO; insert and
       // update apply the same check.
       if(!(bean instanceof SeriesBean)){
            throw new Exception("Tipo recebido é inválido");
        }
        dao.delete(bean, filial);
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }
    
    /**
     * Looks up a series by filial and code through SeriesDao, unlike get(codigo), which uses only
     * the code.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((SeriesDao)dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }
    
    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((SeriesDao)dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if(!(bean instanceof SeriesBean)){
            throw new Exception("Tipo recebido é inválido");
        }
        dao.insert(bean, filial);
    }

    @Override
    public Set load() throws Exception {
        // Passing null as the where clause delegates to load(String).
        return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        // Loads through the static AbstractThreadDao loader with the bean class, not through the
        // dao instance.
        return AbstractThreadDao.load(SeriesBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return ((SeriesDao)dao).loadVO(where);
    }

    @SuppressWarnings("deprecation")
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // Builds a search dialog with code and description columns, starts filtering by
        // description and sorts by it, then returns the record the dialog reports as selected once
        // it has been shown.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando séries", bean);
        if(mostrarCadastro){
            tela.setTelaCadastro(Series.getModuloAcesso(), "Cadastro de Séries");
        }
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        // Limits results to the global default filial; the overload below takes the filial as a
        // parameter instead.
        tela.setFiltro("fil_codigo = "+Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    @SuppressWarnings("deprecation")
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String filial) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando séries", bean);
        if(mostrarCadastro){
            tela.setTelaCadastro(Series.getModuloAcesso(), "Cadastro de Séries");
        }
        tela.adicionaCampo("codigo", "Código", 0, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = "+filial);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if(!(bean instanceof SeriesBean)){
            throw new Exception("Tipo recebido é inválido");
        }
        dao.update(bean, filial);
    }

    @Override
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, String filiais) throws Exception {
        // The filial list is read from the "filiais" key of the filiais text and split on commas;
        // a null filiais gives an empty list, so only filialPadrao is used.
        String[] codigos = (filiais != null) ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];
        if((codigos == null) || (codigos.length == 0)){
            codigos = new String[]{filialPadrao};
        } else {
            // Adds the current filial when the inherited lookup returns a negative result. For
            // example, filiais "1,3" with filialPadrao "2" gives codes 1, 3, 2, so the operation
            // runs three times.
            if(localizaFilialCopia(codigos, filialPadrao) < 0){
                //inserir a filial atual
                codigos = ArraysUtil.concatenar(codigos, new String[]{filialPadrao});
            }
        }
        // Takes the first declared field of type FilialVO and reads it through reflection. Only
        // fields declared on the bean's own class are searched.
        Field[] fields = bean.getClass().getDeclaredFields();
        FilialVO filialVO = null;
        Field fieldFilial = null;
        for(Field f : fields){
            if(f.getType() == FilialVO.class){
                fieldFilial = f;
                fieldFilial.setAccessible(true);
                filialVO = (FilialVO) fieldFilial.get(bean);
                break;
            }
        }
        if(filialVO == null){
            throw new Exception("Classe "+bean.getClass()+" não possui campo filial definido!");
        }
        // The bean class must carry the DataBaseTable annotation, otherwise a ThreadDaoException
        // is thrown.
        if(!bean.getClass().isAnnotationPresent(DataBaseTable.class)){
			throw new ThreadDaoException("Tabela não definida para a classe: "+bean.getClass());
		}
        // The code is read once and passed to every iteration. A bean that is not a SeriesBean
        // fails at this cast.
        SeriesBean sb = (SeriesBean) bean;
        String valor = sb.getCodigo();
        // Each code must parse as an integer. The same FilialVO instance is changed in place and
        // written back, so after the loop the bean points at the last filial.
        for(String s : codigos){
            filialVO.setCodigo(Integer.parseInt(s));
            filialVO.setDescricao("");
            if(fieldFilial == null){
                throw new Exception("Campo filial nulo.");
            }
            fieldFilial.set(bean, filialVO);
            // 0 inserts, 1 updates and 2 deletes; any other tipo leaves the loop with no change.
            if(tipo == 0){
                insert(bean, valor, s, filiais);
            } else if(tipo == 1){
                update(bean, valor, s, filiais);
            } else if(tipo == 2){
                delete(bean, valor, s, filiais);
            } 
        }
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        // Always returns null; use loadVO(where) instead.
        return null;
    }
    
    /**
     * Returns true when the ser_relacionarnfse column does not exist. Otherwise it returns the
     * negation of the stored flag, with null read as false.
     */
    public static boolean podeGerarNotaFiscalEletronica(Integer codigoFilial, String codigoSerie) {
        boolean campoExiste = getExisteCampoRelacionarNfse();
        if(!campoExiste){
            return true;
        }
        final Statement st = Conexao.getStatement();
        try {
            final StringBuilder buf = new StringBuilder();
            buf.append(" select COALESCE(ser_relacionarnfse, false) as gerarManual ");
            buf.append("   from series ");
            buf.append("  where fil_codigo = ").append(codigoFilial);
            buf.append("    and ser_codigo = ").append(StringUtil.textoDBEscape(codigoSerie));
            final ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if(rs.next()) {
                // For example, a stored true gives false and a stored null gives true. A missing
                // row, or any exception, gives false.
                return !rs.getBoolean("gerarManual");
            }
            return false;
        }catch(Exception e) {
            return false;
        }finally {
            Conexao.fecharStatement(st);
        }
    }
    
    /**
     * Checks information_schema for the column on every call, so each caller runs this query
     * first. Any error counts as the column being absent.
     */
    private static boolean getExisteCampoRelacionarNfse(){
        final Statement st = Conexao.getStatement();
        try {
            final StringBuilder buf = new StringBuilder();
            buf.append(" select column_name ");
            buf.append("   from information_schema.columns ");
            buf.append("  where table_name = 'series' ");
            buf.append("    and upper(column_name) = 'SER_RELACIONARNFSE' ");
            final ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if(rs.next()) {
                return true;
            }
            return false;
        }catch(Exception e) {
            return false;
        }finally {
            Conexao.fecharStatement(st);
        }
    }
    
    /**
     * Não fazer commit!!!
     */
    public static void atualizaRelacionarNfseSemCommit(String[] codigosFiliais, String filialPadrao, String codigoSerie, boolean isRelacionarNfse) throws Exception{
        // Returns silently when the column is missing. Database errors from the update are not
        // caught here and reach the caller.
        boolean campoExiste = getExisteCampoRelacionarNfse();
        if(!campoExiste){
            return;
        }
        final Statement st = Conexao.getStatement();
        try{
            final StringBuilder buf = new StringBuilder();
            buf.append(" update series ");
            // The flag is written as the text 'true' or 'false'. The filial codes are joined into
            // the IN list, so one call updates the series in every listed filial.
            buf.append("    set ser_relacionarnfse = '").append(isRelacionarNfse ? "true" : "false").append("' ");
            buf.append("  where fil_codigo IN (").append(StringUtil.implode(codigosFiliais, ", ")).append(") ");
            buf.append("    and ser_codigo = ").append(StringUtil.textoDBEscape(codigoSerie));
            // The statement runs in the context of filialPadrao, and the statement is closed in
            // the finally block whether or not the update succeeds.
            Conexao.executeUpdate(filialPadrao, st, buf.toString());
        }finally {
            Conexao.fecharStatement(st);
        }
    }
}
