/*
 * Manages material lots: it checks and saves them through MaterialLoteDao, passes each lot's links
 * to stock entries on to MaterialLoteLanctoEstoqueService, and writes lot history entries through
 * MaterialLoteHistoricoService when the general parameter that requires lot opening is on. insert
 * and update are the write paths, and both depend on the DAO set in the constructor. Alongside
 * them sit search dialogs, a lot number built from the clock, a check that finds out from the
 * origin of a lot's first stock entry whether the lot may change, and raw SQL queries that report
 * when, and by whom, a lot was opened and closed.
 */
package evtevex.service.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Material;
import evtevex.laboratorio.relatorios.estoque.almoxarifado.aberturalotesmaterial.AberturaLotesMaterial;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEntradaBean;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteHistoricoBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.dao.estoque.MaterialLoteDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.ConferenciaEntradaVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every method that reaches the DAO casts the inherited dao field to MaterialLoteDao, so this
 * class only works with the DAO assigned in its constructor.
 */
public class MaterialLoteService extends AbstractThreadService {
    public MaterialLoteService() {
        super();
        // Assigns the inherited dao field, which the casts in insert, update, load, getBean, getVO
        // and getBeans rely on.
        dao = new MaterialLoteDao();
    }
    
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The checks run in order: null bean, wrong bean type, then null code. A code that is not
        // an Integer passes these checks but fails at the cast below with a ClassCastException.
        if(bean == null)
            throw new Exception("Bean NULL");
        else if(!(bean instanceof MaterialLoteBean))
            throw new Exception("Bean não é um MaterialLoteBean - "+bean.getClass());
        else if(codigo == null)
            throw new Exception("Código NULL");
        Set<MaterialLoteLanctoEstoqueBean> lancamentos = ((MaterialLoteBean)bean).getLancamentosEstoque();
        // A lot must arrive with at least one stock entry link. Without one, the method throws
        // before anything is written.
        if((lancamentos == null) || (lancamentos.size() == 0))
            throw new Exception("O lançamento de entrada do lote não foi informado.");
        MaterialLoteBean matLote = (MaterialLoteBean)bean;
        // The code is set on the lot before the DAO insert, so the stored row and the links that
        // follow share the same key.
        matLote.setCodigo((Integer)codigo);
        ((MaterialLoteDao)dao).insert(matLote, filialPadrao);
        // Only links flagged to be inserted are saved. Each link's own lot reference gets the new
        // code first, so the link row points at the lot that was just inserted.
        for(MaterialLoteLanctoEstoqueBean aux : lancamentos){
            if(aux.isInserir()){
                aux.getMaterialLote().setCodigo((Integer)codigo);
                new MaterialLoteLanctoEstoqueService().insert(aux, null, filialPadrao, filiais);
            }
        }
        
        /** Verifica se o parametro esta ativo e se o usuario de abertura veio preenchido **/
        if (ParametrosGerais.isExigirAberturaLote() && matLote.getUsuarioAberturaInicial() != null) {
            // An opening history entry, operation "A", is written only when the parameter is on
            // and the bean already carries an initial opening user. It records the lot's creation
            // user and creation time, not the server clock.
            MaterialLoteHistoricoBean beanHist = new MaterialLoteHistoricoBean();
            beanHist.setFilial(matLote.getFilial());
            beanHist.setUsuarioCriacao(matLote.getUsuarioCriacao());
            beanHist.setMaterialLote((MaterialLoteVO) matLote.toVO());
            beanHist.setDataHora(matLote.getDataHoraCriacao());
            beanHist.setOperacao("A");

            new MaterialLoteHistoricoService().gravaAutoCopiaSemCommit(beanHist, INSERT, filialPadrao, filiais);
        }
    }
    
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if(bean == null)
            throw new Exception("Bean NULL");
        else if(!(bean instanceof MaterialLoteBean))
            throw new Exception("Bean não é um MaterialLoteBean - "+bean.getClass());

        // update first adjusts the opening and closing fields on the bean, then writes the lot,
        // then writes its links, and finally logs a closing if one happened in this call.
        MaterialLoteBean matLote = (MaterialLoteBean) bean;
        // The user is built from the global login and the lot's filial. It becomes the initial
        // opener below and the user on the closing history entry.
        UsuarioVO usuario = new UsuarioVO();
        usuario.setFilial(matLote.getFilial());
        usuario.setCodigo(Variaveis.login);
        boolean encerrarLote = false;
        /* Validacao do parametro exigirAberturaLote */
        if (ParametrosGerais.isExigirAberturaLote() && matLote.getUsuarioAberturaInicial() != null && (matLote.getQuantidade().equals(matLote.getQuantidadeConsumida())) && (matLote.getDataHoraFechado() == null && matLote.getUsuarioFechamento() == null)) {
            // Closing happens only when the parameter is on, the lot has an initial opener,
            // quantity equals consumed quantity, and neither closing date nor closing user is set.
            // For example, quantity 10 with 10 consumed gets a closing date from the server, the
            // creation user as closer, and cleared open fields. The flag makes sure the closing is
            // logged only once.
            matLote.setUsuarioFechamento(matLote.getUsuarioCriacao());
            matLote.setDataHoraFechado(Funcoes.getDataHoraServidor());
            matLote.setUsuarioAberto(null);
            matLote.setDataHoraAberto(null);
            encerrarLote = true;
        }
        // This check runs after the closing check. On the call that first stamps the initial
        // opening, the closing block above saw a null opener and did not fire, even if the lot was
        // already fully consumed, so that lot closes on a later update.
        if (ParametrosGerais.isExigirAberturaLote() && matLote.getUsuarioAberturaInicial() == null && matLote.getDataHoraAberturaInicial() == null) {
            matLote.setDataHoraAberturaInicial(Funcoes.getDataHoraServidor());
            matLote.setUsuarioAberturaInicial(usuario);
        }

        ((MaterialLoteDao) dao).update(bean, filialPadrao);
        // Unlike insert, existing links are also updated here. Links that are not flagged for
        // insert go to update, and the lot code is not copied into them.
        for (MaterialLoteLanctoEstoqueBean aux : ((MaterialLoteBean) bean).getLancamentosEstoque()) {
            if (aux.isInserir()) {
                new MaterialLoteLanctoEstoqueService().insert(aux, null, filialPadrao, filiais);
            } else {
                new MaterialLoteLanctoEstoqueService().update(aux, null, filialPadrao, filiais);
            }
        }

        /** Verifica se o parametro esta ativo e se o materialLote foi encerrado nesta atualizacao **/
        if (ParametrosGerais.isExigirAberturaLote() && matLote.getQuantidade().equals(matLote.getQuantidadeConsumida()) && encerrarLote) {
            // The closing history entry, operation "E", records the logged-in user and the server
            // time. The lot itself stores its creation user as the closer.
            MaterialLoteHistoricoBean beanHist = new MaterialLoteHistoricoBean();
            beanHist.setFilial(matLote.getFilial());
            beanHist.setUsuarioCriacao(usuario); // recebe o usuario que esta logado.
            beanHist.setMaterialLote((MaterialLoteVO) matLote.toVO()); // joga todos os dados do materialLote na classe que faz o log.
            beanHist.setDataHora(Funcoes.getDataHoraServidor()); // recebe a data do servidor.
            beanHist.setOperacao("E");

            MaterialLoteHistoricoService matLotHistService = new MaterialLoteHistoricoService();
            matLotHistService.gravaAutoCopiaSemCommit(beanHist, INSERT, filialPadrao, filiais);
        }
    }
    
    /**
     * Delete has an empty body, so calling it changes nothing.
     */
    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

	/**
	 * Always returns null, so callers must use getBean or getVO with a key map.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean get(String codigo) throws Exception {
		return null;
	}
	
	/**
	 * Although it is marked deprecated, this one still queries the DAO by code.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return dao.getVO(codigo);
	}
	
	/**
	 * Always returns null, with no query made.
	 */
	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}
	
	/**
	 * The where clause goes to the DAO as it is, and each row is built as a MaterialLoteBean.
	 */
	@Override
	public Set load(String where) throws Exception {
		return  ((MaterialLoteDao)dao).load(MaterialLoteBean.class,where);
	}
	
	/**
	 * Always returns null, with no query made.
	 */
	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}
	
	/**
	 * Same as load(where), but the rows are built as MaterialLoteVO objects.
	 */
	@Override
	public Set loadVO(String where) throws Exception {
		return  dao.load(MaterialLoteVO.class,where);
	}
	
    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        // The dialog lists lots by code only. The registration screen is offered only when
        // mostrarCadastro is true.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if(mostrarCadastro) {
            tela.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de Lote");
        }
        tela.adicionaCampo("codigo","Código",1,"",3,75);
        tela.setFiltroInicial("Código",3);
        tela.setColunaOrdenacao("Código");

        // The filter uses the global default filial and hides removed lots. Because the dialog
        // does not search on opening, the user has to start the search.
        tela.setFiltro("fil_codigo = "+Variaveis.filialPadrao+" and not mll_removido ");
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);
        
        // Returns whatever record the dialog reports as selected once it is closed.
        return tela.getRegistroSelecionado();            
    }
    
    /**
     * This overload limits the list to one material. It shows code, lot and lot date, and it runs
     * the search as soon as the dialog opens.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String codMaterial, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
    	StringBuilder filtro = new StringBuilder();

    	filtro.append(" fil_codigo =  ");
    	filtro.append(Variaveis.filialPadrao);
    	filtro.append(" and mat_codigo = ");
    	// The material code is escaped for SQL. The filial comes from the global default and is
    	// appended directly.
    	filtro.append(StringUtil.textoDBEscape(codMaterial));
    	filtro.append(" and not mll_removido  ");

        if(mostrarCadastro) {
            tela.setTelaCadastro(Material.getModuloAcesso(),"Cadastro de Lote");
        }
        tela.adicionaCampo("codigo","Código",1,"",3,75);
        tela.adicionaCampo("lote","Lote",0,"",2,75);
        tela.adicionaCampo("dataLote","Data do lote",FrmPesquisaService.TIPO_DATA,"",3,75);

        // The lot column is both the first filter and the sort order, which suits users who type a
        // lot number.
        tela.setFiltroInicial("Lote",2);
        tela.setColunaOrdenacao("Lote");
      
        tela.setFiltro(filtro.toString());
      
        tela.setExecutarAoAbrir(true);
        tela.setService(this);
        tela.setVisible(true);
        
        return tela.getRegistroSelecionado();            
    }  
    
    /**
     * Passes the key map straight to the DAO; which keys it expects is decided there.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((MaterialLoteDao) dao).getBean(chaves);
    }
    
    /**
     * Same lookup as getBean, but the result is returned as a VO.
     */
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws Exception {
        return ((MaterialLoteDao) dao).getVO(chaves);
    }

    /**
     * Serve para modo de abertura Interno. Cria lote a partir da data e hora atuais.
     * <ul>
     * <li>Ano com 4 digitos</li>
     * <li>Mes como letra (A = janeiro)</li>
     * <li>Dia com 2 digitos</li>
     * <li>Hora como letra (A = 0h)</li>
     * <li>Minuto e segundo com 2 digitos cada</li>
     * </ul>
     */
    public static String criarNumeracaoLoteInterno(){
    	// Uses the local calendar. Months 0 to 11 become 'A' to 'L', and hours 0 to 23 become 'A'
    	// to 'X'. For example, month index 2, day 5, hour 14, minute 7, second 9 gives "C", "05",
    	// "O", "07", "09" after the year. Two calls within the same second return the same number.
    	Calendar cal = Calendar.getInstance();
        char mes  = (char)('A' + cal.get(Calendar.MONTH));
    	char hora = (char)('A' + cal.get(Calendar.HOUR_OF_DAY));

    	StringBuilder buf = new StringBuilder();
        // Each numeric part is passed with "0", a width and the left side, so each part has a
        // fixed length and the result is always 4+1+2+1+2+2 = 12 characters.
        buf.append(Funcoes.preencheVazio(String.valueOf(cal.get(Calendar.YEAR)), "0", 4, Funcoes.ESQUERDA));
        buf.append(String.valueOf(mes));
        buf.append(Funcoes.preencheVazio(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), "0", 2, Funcoes.ESQUERDA));
        buf.append(String.valueOf(hora));
        buf.append(Funcoes.preencheVazio(String.valueOf(cal.get(Calendar.MINUTE)),"0", 2, Funcoes.ESQUERDA));
        buf.append(Funcoes.preencheVazio(String.valueOf(cal.get(Calendar.SECOND)),"0", 2, Funcoes.ESQUERDA));

        return buf.toString();
     }
    
    /**
     * Verifica se um lote pode ser removido ou modificado.
     * 
     * @param isExclusao Verificacao eh para contexto de {@code exclusao} ou {@code modificacao}?
     * @return mensagem com o motivo do impedimento ou {@code null} se a operacao for permitida
     */
    public String podeModificarExcluirLote(MaterialLoteBean lote, boolean isExclusao) throws Exception{
            // Only the first element of the link set is checked. An empty set, or a first link
            // with no stock entry, returns null, which means the change is allowed.
            String operacao = (isExclusao) ? "remover" : "modificar";
            
            Iterator iterator = lote.getLancamentosEstoque().iterator();
            if(iterator.hasNext())
            {
                MaterialLoteLanctoEstoqueBean loteLancto = (MaterialLoteLanctoEstoqueBean)iterator.next();
                LancamentoEstoqueVO lancto = loteLancto.getLancamento();
                if(lancto != null){
                    // Origin "C" (compared ignoring case) is traced through two lookups: first the
                    // link from the stock entry to an entry conference, then the conference
                    // itself. If either lookup finds nothing, the method falls through to null and
                    // allows the change.
                    if(lancto.getTipoOrigem().equalsIgnoreCase("C")){
                        ConferenciaEntradaLanctoEstoqueBean confLancto = null;
                        try
                        {
                            confLancto = new ConferenciaEntradaLanctoEstoqueService().
                            getConferenciaEntradaLanctoEstoque(lancto.getFilial().getCodigo().toString(), 
                            lancto.getCodigo().toString());
                        }
                        catch(ThreadDaoException e)
                        {
                            // The DAO error is wrapped so the caller sees which lookup failed,
                            // with the original message added after a line break.
                            throw new Exception("Não foi possível buscar origem do lançamento de estoque.\n"+e.getMessage());
                        }
                        if(confLancto != null && confLancto.getConferenciaEntrada() != null){
                            ConferenciaEntradaVO confVO = confLancto.getConferenciaEntrada();
                            ConferenciaEntradaBean conferencia = null;
                            try
                            {
                                conferencia = (ConferenciaEntradaBean)new ConferenciaEntradaService().
                                get(confVO.getFilial().getCodigo().toString(), confVO.getCodigo().toString());
                            }
                            catch(Exception e)
                            {
                                // This catch takes any Exception from the conference lookup, not
                                // only DAO errors, and adds the same kind of context.
                                throw new Exception("Não foi possível buscar a conferência de entrada de origem do lançamento de estoque.\n"+e.getMessage());
                            }
                            if(conferencia != null){
                                // An invoice is checked before a purchase order, so a conference
                                // that has both gives the invoice message.
                                if(conferencia.getNotaFiscal() != null){
                                    return "Não é possível "+operacao+" o lote, pois, a origem é nota fiscal. " +
                                    "Número nota: "+conferencia.getNotaFiscal().getNumero()+".\n"+
                                    "É necessário estornar a conferência de entrada para "+operacao+" o lote.";
                                }
                                else if(conferencia.getPedido() != null){
                                    return "Não é possível "+operacao+" o lote, pois, a origem é pedido de compra. " +
                                    "Código do pedido: "+conferencia.getPedido().getCodigo()+".\n"+
                                    "É necessário estornar a conferência de entrada para "+operacao+" o lote.";
                                }
                                else{
                                    // A conference with neither an invoice nor a purchase order is
                                    // treated as an error, not as permission.
                                    throw new Exception("Origem do lançamento não localizada.");
                                }
                            }
                        }
                    }else if( lancto.getTipoOrigem().equalsIgnoreCase("M") )
                    {
                        // Origins "M" and "O" always block the operation, with no further lookup.
                        return "Não é possível "+operacao+" o lote, pois, a origem é manutenção de estoque.";                    
                    }else if( lancto.getTipoOrigem().equalsIgnoreCase("O") )
                    {
                        return "Não é possível "+operacao+" o lote, pois, a origem é conferência de estoque.";                    
                    }
                    else{
                        // Any other origin code makes the method throw instead of returning a
                        // message.
                        throw new Exception("Origem incorreta.");
                    }
                }
            }
            return null;
    }

    /**
     * Marca como removido a historia do {@link MaterialLoteBean lote} conciliado com um determinado
     * lancamento de estoque.
     */
    public void removerLoteLancamentoEstoque(String filial, String codigoLancamentoEstoque,
    	Date dataHoraRemocao) throws SQLException
    {
        // Uses a fresh DAO instance instead of the service's dao field, and passes the filial,
        // stock entry code and removal time as they are.
        new MaterialLoteDao().removerLoteLancamentoEstoque(filial, codigoLancamentoEstoque,
        	dataHoraRemocao);
    }
    
    /**
     * Retorna os beans de {@link MaterialLoteBean} de acordo com os dados da consulta
     */
    public ArrayList<MaterialLoteBean> getBeans(Map<String, Object> chaves, boolean isNaoMostrarConsumidos) throws ThreadDaoException {
        // The flag is passed to the DAO, where it controls whether consumed lots are left out.
        return ((MaterialLoteDao) dao).getBeans(chaves,isNaoMostrarConsumidos);
    }

    public ArrayList<MaterialLoteBean> getBeans(Map<String, Object> chaves) throws ThreadDaoException {
        // Shorthand that always includes consumed lots by passing false.
        return ((MaterialLoteDao) dao).getBeans(chaves,false);
    }
        
    /**
     * Marca como removido a historia do {@link MaterialLoteBean lote} conciliado com um determinado
     * lancamento de estoque.
     */
    public void removerLoteLancamentoEstoque(String filialPadrao, MaterialLoteLanctoEstoqueBean materialLoteLanctoEstoqueBean, Date dataHoraRemocao) throws SQLException
    {
        // Same as the other overload, but the link is identified by its bean instead of a stock
        // entry code.
        new MaterialLoteDao().removerLoteLancamentoEstoque(filialPadrao, materialLoteLanctoEstoqueBean, dataHoraRemocao);
    }
    
    /**
     * Método para pegar os dados de um material lote que são utilizados em
     * outras telas
     */
    public List<AberturaLotesMaterial> dadosLote(String filial, String materialLote, String material, String codigoLote) throws SQLException{
        // A thin wrapper. The query runs in gerarSqlDadosLote with the same four arguments.
        return gerarSqlDadosLote( filial,  materialLote, material, codigoLote);
    }
    
    /**
     * Serve para gerar a lista com os dados de abertura e fechamento do lote
     */
    public List<Map<String, Object>> aberturaFechamentoLote(String filial, String materialLote) throws SQLException {
         // Each result row becomes a map that always has all seven keys. The row type decides
         // whether the lot date and user go into the opening keys or the closing keys, and the
         // other pair stays null.
         List<Map<String, Object>> map = new ArrayList();
        String sql = geraSqlAberturaBaixaEstoque(filial, materialLote);

        // The statement and result set are closed only after the loop finishes normally.
        Statement st = Conexao.getStatement();
        ResultSet resultSet = st.executeQuery(sql);
        while (resultSet.next()) {
            Map<String, Object> dados = new HashMap();
            String tipo = resultSet.getString("tipo");
            String usuario = resultSet.getString("usr_codigo");
            Date data = resultSet.getTimestamp("lce_datahora");
            Date dataAberturaLote = null;
            Date dataFechamentoLote = null;
            String usuarioAberturaLote = null;
            String usuarioFechamentoLote = null;

            if (tipo.equals("ABERTURA")){
                dataAberturaLote = resultSet.getTimestamp("mll_datahora");
                usuarioAberturaLote = resultSet.getString("mll_usuario");
            }else{
                dataFechamentoLote = resultSet.getTimestamp("mll_datahora");
                usuarioFechamentoLote = resultSet.getString("mll_usuario");
            }
            
            dados.put("tipo", tipo);
            dados.put("usr_codigo", usuario);
            dados.put("lce_datahora", data);

            dados.put("dataAberturaLote", dataAberturaLote);
            dados.put("dataFechamentoLote", dataFechamentoLote);

            dados.put("usuarioAberturaLote", usuarioAberturaLote);
            dados.put("usuarioFechamentoLote", usuarioFechamentoLote);

            map.add(dados);
        }

        resultSet.close();
        st.close();

        return map; 
    }
    
    /**
     * Retorna o valor do campo informado a partir da lista de abertura e fechamento do lote
     */
    public String processaValorDataFechamentoLote( String campo, List<Map<String, Object>> lista){
        // Every row is scanned, and the last row whose type matches the requested field sets the
        // result. If no row matches, or the field name is unknown, the result is "". For example,
        // asking for "usuarioAberturaLote" when only a FECHAMENTO row exists returns "".
        String retorno = "";
        for (Map<String, Object> map : lista) {
            if(map.get("tipo").equals("ABERTURA")){
                if(campo.equals("usuarioAberturaLote")){
                    // If the matching row holds a null user, the result becomes null instead of
                    // "".
                    retorno = (String) map.get("usuarioAberturaLote");
                }else if(campo.equals("dataAberturaLote")){
                    // Dates are formatted as day/month/year with seconds. The opening and closing
                    // branches use the same pattern.
                    retorno = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", (Date) map.get("dataAberturaLote"));
                }      
            }else if(map.get("tipo").equals("FECHAMENTO")){
                if(campo.equals("usuarioFechamentoLote")){
                    retorno = (String) map.get("usuarioFechamentoLote");
                }else if(campo.equals("dataFechamentoLote")){
                    retorno = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", (Date) map.get("dataFechamentoLote"));
                }      
            }           
        }
        
        return retorno;
    }
    
    /**
     * Busca os dados de abertura e fechamento do lote nos lançamentos de estoque
     */
    public List<AberturaLotesMaterial> gerarSqlDadosLote(String filial, String materialLote, String material, String codigoLote) throws SQLException {

        // All four arguments are escaped before they are joined into the query. One row comes back
        // for each link with a positive quantity, so a lot with several entries repeats its
        // opening and closing data on each row.
        StringBuilder sql = new StringBuilder();

        sql.append("SELECT lce.fil_codigo as filial, ");
        sql.append("mll.mll_aberturainicial as dataAbertura, ");
        sql.append("mll.usr_codaberturainicial as usuarioAbertura, ");
        sql.append("mll.mll_fechado  as dataFechamento, ");
        sql.append("mll.usr_codfechado  as usuarioFechamento, ");
        sql.append("lce.lce_datahora as dataLancamento, ");
        sql.append("lce.usr_codigo as usuarioLancamento ");

        sql.append("FROM lanctoestoque lce ");
        sql.append("INNER JOIN materiallotelanctoestoque mle ON mle.fil_Codigo = lce.fil_codigo AND mle.lce_Codigo = lce.lce_codigo AND mle.mll_quantidade > 0 ");
        // The lot join matches filial, material and lot code, and it leaves out removed lots. The
        // quantity condition is repeated from the previous join.
        sql.append("INNER JOIN materiallote mll ON mll.fil_codigo = lce.fil_codigo AND mll.mat_codigo = lce.mat_codigo AND mll.mll_Codigo = mle.mll_codigo AND mle.mll_quantidade > 0 AND NOT mll.mll_removido");

        sql.append(" WHERE lce.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        sql.append(" and mll.mll_codigo = ").append(StringUtil.textoDBEscape(materialLote));
        sql.append(" and mll.mat_codigo = ").append(StringUtil.textoDBEscape(material));
        sql.append(" and mll.mll_lote = ").append(StringUtil.textoDBEscape(codigoLote));

        Statement st = Conexao.getStatement();

        // Unlike aberturaFechamentoLote, this method runs the query through Conexao.executeQuery
        // instead of calling the statement directly.
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
 
        List<AberturaLotesMaterial> listaAbertura = new ArrayList<>();
        while (rs.next()) {
            AberturaLotesMaterial abm = new AberturaLotesMaterial();
            abm.setFilial(rs.getString("filial"));
            abm.setDataAbertura(rs.getTimestamp("dataAbertura"));
            abm.setUsuarioAbertura(rs.getString("usuarioAbertura"));
            abm.setDataFechamento(rs.getTimestamp("dataFechamento"));
            abm.setUsuarioFechamento(rs.getString("usuarioFechamento"));
            // The entry timestamp is read as a string, while the opening and closing dates are
            // read as timestamps.
            abm.setDataLancamento(rs.getString("dataLancamento"));
            abm.setUsuarioLancamento(rs.getString("usuarioLancamento"));
            listaAbertura.add(abm);
        }

        rs.close();
        st.close();

        return listaAbertura;
    }
    
    /**
     * Gera o sql dos dados de abertura e fechamento do lote nos lançamentos de estoque
     */
    public String geraSqlAberturaBaixaEstoque(String filial, String materialLote) {
        // Both inputs are escaped once, at the start, so every later append uses the escaped
        // values. The filial is appended twice in each half of the query.
        filial = StringUtil.textoDBEscape(filial);
        materialLote = StringUtil.textoDBEscape(materialLote);
        StringBuilder sql = new StringBuilder();
        // The opening half picks the lot's entry with the lowest code. It counts only entries of
        // type 'E' that are reconciled, not cancelled and with a positive quantity, and only if
        // the lot has an open date. If no entry qualifies, the subquery gives null and the half
        // returns no rows.
        sql.append("select lce.fil_codigo, mll.mll_aberturainicial as mll_datahora, mll.usr_codaberturainicial as mll_usuario, lce.lce_datahora, lce.usr_codigo, 'ABERTURA' AS tipo from  lanctoestoque lce ");
        sql.append("join materiallotelanctoestoque mle on mle.fil_Codigo = lce.fil_codigo and mle.lce_Codigo = lce.lce_codigo and mle.mll_quantidade > 0 join materiallote mll on mll.fil_codigo = lce.fil_codigo and mll.mat_codigo = lce.mat_codigo and mll.mll_Codigo = mle.mll_codigo and mle.mll_quantidade > 0 and not mll.mll_removido ");
        sql.append("where lce.lce_codigo = ( ");
        sql.append("select MIN(lce.lce_codigo) as lanctoAbertura                                                               ");
        sql.append("from materiallotelanctoestoque mle                                                                         ");
        sql.append("join lanctoestoque lce on mle.fil_codigo = lce.fil_codigo and mle.lce_codigo = lce.lce_codigo              ");
        sql.append("join materiallote mll on mll.fil_codigo = lce.fil_codigo and mll.mll_codigo = mle.mll_codigo and mll.mll_aberto is not null ");
        sql.append("where mle.fil_codigo =                                                                                     ");
        sql.append(filial);
        sql.append(" and mle.mll_codigo =                                                                                       ");
        sql.append(materialLote);
        sql.append(" and lce.lce_tipo = '");
        sql.append("E").append("' ");
        sql.append("and lce.lce_conciliacao IS NOT NULL                                                                        ");
        sql.append(" and mle.mll_quantidade > 0 ");
        sql.append("and lce.lce_datahoracancelamento IS NULL) and lce.fil_codigo =                                                 ");
        sql.append(filial);
        sql.append("                                                                                                           ");
        // Because the type column differs, a lot whose only qualifying entry serves as both first
        // and last still returns two rows, one ABERTURA and one FECHAMENTO.
        sql.append(" UNION                                                                                                      ");
        sql.append("                                                                                      ");
        // The closing half mirrors the opening half, but it picks the highest entry code and
        // requires a closing date on the lot.
        sql.append("select lce.fil_codigo, mll.mll_fechado as mll_datahora, mll.usr_codfechado as mll_usuario, lce.lce_datahora, lce.usr_codigo, 'FECHAMENTO' AS tipo from lanctoestoque lce ");
        sql.append("join materiallotelanctoestoque mle on mle.fil_Codigo = lce.fil_codigo and mle.lce_Codigo = lce.lce_codigo and mle.mll_quantidade > 0 join materiallote mll on mll.fil_codigo = lce.fil_codigo and mll.mat_codigo = lce.mat_codigo and mll.mll_Codigo = mle.mll_codigo and mle.mll_quantidade > 0 and not mll.mll_removido ");
        sql.append("where lce.lce_codigo = ( ");
        sql.append("select MAX(lce.lce_codigo) as lanctoFechamento                                                             ");
        sql.append("from materiallotelanctoestoque mle                                                                         ");
        sql.append("join lanctoestoque lce on mle.fil_codigo = lce.fil_codigo and mle.lce_codigo = lce.lce_codigo              ");
        sql.append("join materiallote mll on mll.fil_codigo = lce.fil_codigo and mll.mll_codigo = mle.mll_codigo and mll.mll_fechado is not null ");
        sql.append("where mle.fil_codigo =                                                                                     ");
        sql.append(filial);
        sql.append(" and mle.mll_codigo =                                                                                       ");
        sql.append(materialLote);
        sql.append(" and lce.lce_tipo = '");
        sql.append("E").append("' ");
        sql.append("and lce.lce_conciliacao IS NOT NULL                                                                        ");
        sql.append(" and mle.mll_quantidade > 0 ");
        sql.append("and lce.lce_datahoracancelamento IS NULL) and lce.fil_codigo =                                                 ");
        sql.append(filial);

        return sql.toString();
    }
}
