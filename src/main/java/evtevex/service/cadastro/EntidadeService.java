package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Entidade;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.EntidadeBean;
import evtevex.model.dao.cadastro.EntidadeDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class EntidadeService extends AbstractThreadService {

    /**
     * The filial-scoped get and getVO overloads cast dao to EntidadeDao, so this field must keep
     * holding an EntidadeDao.
     */
    public EntidadeService() {
        dao = new EntidadeDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        // Rejects anything but an EntidadeBean before any database work, since every later step
        // casts the bean.
        if (!(bean instanceof EntidadeBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // The export step runs only after the DAO delete returns; if the delete throws, nothing is
        // queued.
        dao.delete(bean, filial);
        if (((EntidadeBean) bean).getTipo().equals("I") || ((EntidadeBean) bean).getTipo().equals("P")) {
            Statement st = Conexao.getStatement();
            try {
                String base = ExportaWeb.getCodigoBaseWeb(st, filial);
                if (!Funcoes.textoVazio(base)) {
                    // A delete needs only the base and entity code, e.g. entity 42 gives
                    // {"codigoBase", base, "codigoEntidade", "42"}.
                    String[] comando = {"codigoBase", base, "codigoEntidade", "" + ((EntidadeBean) bean).getCodigo()};
                    DBUtil.insereExportaWeb(filial, st, "entidade", "D", comando);
                }
            } catch (Exception e) {
                // Any failure in the lookup or queueing is rewrapped as a plain Exception, and the
                // finally block still closes the statement.
                throw new Exception(e);
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }
    
    /**
     * Filial-scoped lookups exist only on EntidadeDao, hence the cast; the three-argument form
     * also passes the type to the DAO.
     */
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((EntidadeDao)dao).getBean(filial, codigo);
    }
    
    public AbstractThreadBean get(String filial, String codigo, String tipo) throws Exception {
        return ((EntidadeDao)dao).getBean(filial, codigo, tipo);
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    
    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((EntidadeDao)dao).getVO(filial, codigo);
    }    
    
    public AbstractThreadVO getVO(String filial, String codigo, String tipo) throws Exception {
        return ((EntidadeDao)dao).getVO(filial, codigo, tipo);
    }
    
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof EntidadeBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // Here the statement is opened for every insert, even when the type needs no export, and
        // closed in finally.
        Statement st = Conexao.getStatement();
        try {
            ((EntidadeBean) bean).setCodigo((Integer) codigo);
            dao.insert(bean, filial);
            if (((EntidadeBean) bean).getTipo().equals("I") || ((EntidadeBean) bean).getTipo().equals("P")) {
                String base = ExportaWeb.getCodigoBaseWeb(st, filial);
                EntidadeBean b = (EntidadeBean) bean;
                if (!Funcoes.textoVazio(base)) {
                    // Insert sends the full field set, with name and document passed through
                    // StringUtil.textoDB and the web password sent as is; the codigoBase value is
                    // Variaveis.codigoBaseWeb, while the local base only decides whether anything
                    // is queued.
                    String[] comando = {"codigoBase",
                        Variaveis.codigoBaseWeb, "codigoEntidade", "" + b.getCodigo(),
                        "nomeEntidade", StringUtil.textoDB(b.getRazaoSocial()), "senhaEntidade", b.getSenhaWeb(),
                        "cpfEntidade", StringUtil.textoDB(b.getCpfCnpj()),
                        "tipoEntidade", b.getTipo()};
                    DBUtil.insereExportaWeb(filial, st, "entidade", "I", comando);
                }
            }
        } catch (ThreadDaoException e) {
            throw new Exception(e);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    @Override
    public Set load() throws Exception {
        // The no-argument load and loadVO are the unfiltered forms of the where overloads and pass
        // null as the where clause.
        return this.load(null);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(EntidadeBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return this.loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(EntidadeVO.class, where);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof EntidadeBean)) {
            throw new Exception("Tipo recebido é inválido");
        }
        // As in delete, the DAO update finishes before the export lookup, so a failed update
        // queues nothing.
        dao.update(bean, filial);
        if (((EntidadeBean) bean).getTipo().equals("I") || ((EntidadeBean) bean).getTipo().equals("P")) {
            Statement st = Conexao.getStatement();
            try {
                String base = ExportaWeb.getCodigoBaseWeb(st, filial);
                EntidadeBean b = (EntidadeBean) bean;
                if (!Funcoes.textoVazio(base)) {
                    String[] comando = {"codigoBase",
                        Variaveis.codigoBaseWeb, "codigoEntidade", "" + b.getCodigo(),
                        "nomeEntidade", StringUtil.textoDB(b.getRazaoSocial()),
                        "senhaEntidade", b.getSenhaWeb(),
                        "cpfEntidade", StringUtil.textoDB(b.getCpfCnpj()),
                        "tipoEntidade", b.getTipo()};
                    // Update queues operation A through the insereExportaWeb overload that takes
                    // no filial argument.
                    DBUtil.insereExportaWeb(st, "entidade", "A", comando);
                }
            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.adicionaCampo("razaoSocial", "Razão Social", 0, "", 2, 0);
        // The masked CNPJ column is added only when the title is exactly "Pesquisa de Cadastro"; a
        // null titulo throws NullPointerException here.
        if (titulo.equals("Pesquisa de Cadastro")){            
            tela.adicionaCampo("cpfCnpj", "CNPJ", 0, "##.###.###/####-##", 3, 0);
        }
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        // The filter limits results to active entities of the default filial, of any type.
        tela.setFiltro("" + " fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false ");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
   public AbstractThreadVO pesquisaVOTipoRepresentante(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.adicionaCampo("razaoSocial", "Razão Social", 0, "", 2, 0);
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        // Same search limited to one type: upper('R') evaluates to 'R', so the condition is
        // ent_tipo = 'R'.
        tela.setFiltro("" + " fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false" + " and ent_tipo = upper('"+ "R" +"') ");
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }    

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro, String tipoEntidade) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // A registration shortcut is offered only for type U, using access module 2 with the
        // employees title.
        if (mostrarCadastro && tipoEntidade.equalsIgnoreCase("U")) {
            tela.setTelaCadastro(Entidade.getModuloAcesso(2), "Cadastro de Funcionários");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.adicionaCampo("razaoSocial", "Razão Social", 0, "", 2, 0);
        // The CNPJ column appears only when searching type F.
        if (tipoEntidade.equalsIgnoreCase("F")) {
            tela.adicionaCampo("cpfCnpj", "CNPJ", 0, "##.###.###/####-##", 3, 0);
        }
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        StringBuilder filtro = new StringBuilder();
        // For type F and default filial 1 the filter reads "fil_codigo = 1 and ent_tipo = 'F'  and
        // ent_inativo = false".
        filtro.append("fil_codigo = ").append(Variaveis.filialPadrao).append(" and ")
                .append("ent_tipo = '").append(tipoEntidade).append("'  and ent_inativo = false");

        tela.setFiltro(filtro.toString());
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, int tipoTelaCadastro, String tipo, boolean mostrarCadastro, String filial) {
        // Wraps the single type in an array and searches the given filial, hiding inactive
        // entities.
        return this.pesquisaVO(owner, bean, titulo, tipoTelaCadastro, mostrarCadastro, false, filial, new String[]{tipo});
    }
    
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, int tipoTelaCadastro, String tipo, boolean mostrarCadastro) {
        // Goes through the varargs overload below, which fills in the default filial and hides
        // inactive entities.
        return this.pesquisaVO(owner, bean, titulo, tipoTelaCadastro, mostrarCadastro, new String[]{tipo});
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, int tipoTelaCadastro, String tipo, boolean mostrarCadastro, boolean mostrarInativo) {
        // Lets the caller include inactive entities while searching the default filial.
        return this.pesquisaVO(owner, bean, titulo, tipoTelaCadastro, mostrarCadastro, mostrarInativo, Variaveis.filialPadrao, new String[]{tipo});
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, int tipoTelaCadastro, boolean mostrarCadastro, String... tipo) {
        // Defaults to active records only, in Variaveis.filialPadrao.
        return this.pesquisaVO(owner, bean, titulo, tipoTelaCadastro, mostrarCadastro, false, Variaveis.filialPadrao, tipo);
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, int tipoTelaCadastro, boolean mostrarCadastro, boolean mostrarInativo, String filial, String... tipo) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        try {
            if (mostrarCadastro) {
                // Each tipoTelaCadastro from 1 to 7 uses the access module of the same number and
                // a matching title; any other code leaves the window without a registration
                // shortcut.
                if (tipoTelaCadastro == 1) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de fornecedores");
                } else if (tipoTelaCadastro == 3) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de coletadores");
                } else if (tipoTelaCadastro == 5) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de fiscais");
                } else if (tipoTelaCadastro == 2) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de funcionários");
                } else if (tipoTelaCadastro == 4) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de representantes");
                } else if (tipoTelaCadastro == 6) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de responsáveis");
                } else if (tipoTelaCadastro == 7) {
                    tela.setTelaCadastro(Entidade.getModuloAcesso(tipoTelaCadastro), "Cadastro de empresas");
                }
            }
        } catch (NullPointerException npe) {
            // sem módulo de acesso definido: usa a tela genérica de entidades
            if (mostrarCadastro) {
                tela.setTelaCadastro(-1L, "Cadastro de Entidades");
            }
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.adicionaCampo("razaoSocial", "Razão Social", 0, "", 2, 0);
        // The CNPJ column is added only for code 1, the supplier screen.
        if (tipoTelaCadastro == 1) {
        tela.adicionaCampo("cpfCnpj", "CNPJ", 0, "##.###.###/####-##", 3, 0);
        }
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        StringBuilder filtro = new StringBuilder();
        StringBuilder lista = new StringBuilder();
        // Builds a quoted, comma-separated type list, e.g. tipo {"F", "R"} yields 'F', 'R' and the
        // condition ent_tipo in ('F', 'R').
        for (String s : tipo) {
            if (lista.length() > 0) {
                lista.append(", ");
            }
            lista.append("'").append(s).append("'");
        }
        filtro.append("fil_codigo = ").append(filial).append(" and ")
                .append("ent_tipo in (").append(lista.toString()).append(")")
                .append(!mostrarInativo ? " and ent_inativo = false" : "");
        tela.setFiltro(filtro.toString());
        // This search passes false to setExecutarAoAbrir, while pesquisaVOFornecedor passes true.
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    public AbstractThreadVO pesquisaVOFornecedor(Object owner, AbstractThreadVO bean, String titulo, String filial, String cnpj) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.adicionaCampo("razaoSocial", "Razão Social", 0, "", 2, 0);
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        StringBuilder filtro = new StringBuilder();
        // Selects active type F entities of one filial whose document equals cnpj exactly; filial
        // and cnpj are written into the SQL text as given.
        filtro.append("fil_codigo = ").append(filial).append(" and ")
                .append("ent_tipo = '").append("F").append("'")
                .append("  and ent_cpfcnpj = '").append(cnpj).append("' and ent_inativo = false");
        tela.setFiltro(filtro.toString());
        tela.setExecutarAoAbrir(true);
        tela.setService(this);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }
    
    public EntidadeBean localizarPeloDocumento(String filial, String cpfcnpj, String tipoCadastro){
        EntidadeBean retorno = null;
        // Filial is concatenated into the SQL, while the document and type are bound as parameters
        // 1 and 2.
        StringBuilder buf = new StringBuilder("select ent_codigo from entidade ");
        buf.append("where fil_codigo").append(" = ").append(filial).
                append(" and ent_cpfcnpj").
                append(" = ?").
                append(" and ent_tipo").
                append(" = ?");
        
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        try{
            // The prepared statement comes from the connection behind the Conexao Statement, so
            // finally closes the prepared statement first and then the Statement.
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, cpfcnpj);
            ps.setString(2, tipoCadastro);
            ResultSet rs = ps.executeQuery();
            // Only the first returned code is used, and the full bean is then loaded with
            // get(filial, codigo); with several matches, whichever row comes first wins.
            if (rs.next()){
                retorno = (EntidadeBean)this.get(filial, rs.getString("ent_codigo"));
            }
            return retorno;
        }catch(Exception e){
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EntidadeService: 132");
            return retorno;
        }finally{
            fecharPreparedStatement(ps);
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Closes quietly, skipping null and swallowing SQLException, so the callers' finally blocks
     * still go on to close the Conexao statement.
     */
    private static void fecharPreparedStatement(PreparedStatement ps) {
        if (ps != null) {
            try {
                ps.close();
            } catch (SQLException e) {
                // nada a fazer
            }
        }
    }
    
    public int quantosFornecedoresParaCNPJ(String filial, String cpfcnpj, String tipoCadastro){
        // Counts only active entities, unlike localizarPeloDocumento, which does not check
        // ent_inativo.
        StringBuilder buf = new StringBuilder("select count(ent_codigo) as quantidade from entidade ");
        buf.append("where fil_codigo").append(" = ").append(filial).
                append(" and ent_cpfcnpj").
                append(" = ?").
                append(" and ent_tipo").
                append(" = ? and ent_inativo = false");
        
        Statement st = Conexao.getStatement();
        PreparedStatement ps = null;
        try{
            ps = st.getConnection().prepareStatement(buf.toString());
            ps.setString(1, cpfcnpj);
            ps.setString(2, tipoCadastro);
            ResultSet rs = ps.executeQuery();
            if (rs.next()){
                // count() yields a single row, so the value comes from that row, with 0 as the
                // fallback if no row is read.
                return rs.getInt("quantidade");
            }
            return 0;
        }catch(Exception e){
            ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "EntidadeService: 132");
            return 0;
        }finally{
            fecharPreparedStatement(ps);
            Conexao.fecharStatement(st);
        }
    }
}
