/*
 * Validates and stores cash entries (lanctocaixa rows) together with their planos de contas and
 * centros de custo children. It also builds multi-record operations on top of them: transfers
 * between accounts, reversal or cancellation, reconciliation, and walks along chains of linked
 * entries. A plain write goes through the LancamentoDao held in the inherited dao field; then each
 * child set is walked and every child is handed to its own service with a fresh VO of the parent
 * attached. The compound operations route each record through gravaAutoCopiaSemCommit and tie
 * records together through the complementar code and station fields. Several flows read session
 * values from Variaveis: the default filial, the login and the station code.
 */
package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.ContaCorrenteBean;
import evtevex.model.bean.financeiro.BaixaBean;
import evtevex.model.bean.financeiro.BaixaLancamentoBean;
import evtevex.model.bean.financeiro.LancamentoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoBean;
import evtevex.model.bean.financeiro.LancamentoCentroCustoRPBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaBean;
import evtevex.model.bean.financeiro.LancamentoPlanoContaRPBean;
import evtevex.model.dao.cadastro.financeiro.ContaCorrenteDao;
import evtevex.model.dao.financeiro.BaixaDao;
import evtevex.model.dao.financeiro.LancamentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.HistoricoPadraoVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.financeiro.ContaCorrenteVO;
import evtevex.model.vo.financeiro.LancamentoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.financeiro.ContaCorrenteService;
import evtevex.util.Funcoes;
import evtevex.util.sql.ConstrutorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Entries are identified by filial, entry code and station together, which is why most lookups
 * below take three keys.
 */
public class LancamentoService extends AbstractThreadService {
    
    /**
     * The casts to LancamentoDao throughout the class depend on this field being set here.
     */
    public LancamentoService(){
        dao = new LancamentoDao();
    }

    /**
     * Hands each plano de contas child to gravaAutoCopiaSemCommit with DELETE before removing the
     * parent row. The centros de custo and RP sets are not walked on this path.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {

        // Rejects any other bean type up front, so the casts that follow cannot fail.
        if( !( bean instanceof LancamentoBean ) ) {
            throw new Exception( "Tipo recebido é inválido" );
        }


        Set planos = ((LancamentoBean)bean).getPlanosContas();
        Iterator it;

        LancamentoPlanoContaService planoService;
        LancamentoPlanoContaBean lancamento;


        // A null set means the entry has no plano children, not an error.
        if( planos != null ) {
            it = planos.iterator();
            planoService = new LancamentoPlanoContaService();

            while( it.hasNext() ) {
                lancamento = (LancamentoPlanoContaBean)it.next();

                planoService.gravaAutoCopiaSemCommit( lancamento,
                                             DELETE,
                                        filial, filiais );
            }
        }

        // The parent is removed last, after all its plano children have been handed off.
        dao.delete( bean, filial);
    }

    public AbstractThreadBean get( String filial, String codigoLancamento, String codigoEstacao) throws Exception {
        return (( LancamentoDao )dao).getBean(filial, codigoLancamento, codigoEstacao);
    }

    public AbstractThreadBean getVO( String filial, String codigoLancamento, String codigoEstacao) throws Exception {
        return ((LancamentoDao)dao).getVO(filial, codigoLancamento, codigoEstacao);
    }

    /**
     * Omits the station from the key, so one code can match entries from different stations; hence
     * a Set is returned.
     */
    public Set getVOs( String filial, String codigoLancamento) throws Exception {
        return ((LancamentoDao) dao).getVOs(filial, codigoLancamento);
    }
    public AbstractThreadBean getLancamentoAberto(String filial, 
    											  String codigoLancamento, 
    											  String codigoEstacao) throws Exception {
    	return ((LancamentoDao)dao).getLancamentoAberto(filial, codigoLancamento,
    			  											codigoEstacao);
    }
    
    /**
     * Validates dates and historico, writes the parent row, then syncs the four child sets in a
     * fixed order: planos, centros, planos RP, centros RP.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {

        if( !( bean instanceof LancamentoBean ) ) {
            throw new Exception( "Tipo recebido é inválido" );
        }

        try {
            // Only a bean without a code takes the one passed in. In that case codigo must be
            // non-null and numeric: "125" becomes 125, while null or non-numeric text throws
            // before anything is written.
            if (((LancamentoBean)bean).getCodigo() == null)
                ((LancamentoBean)bean).setCodigo(Integer.parseInt(codigo.toString()));

            // Each entry date must not precede the account's saldo inicial date. With saldo
            // inicial on day 10, a vencimento on day 9 fails, while day 10 passes because only
            // compareTo < 0 is rejected. Null entry dates are skipped. An account with no saldo
            // inicial date, or not found under this filial, skips all three checks.
            if (((LancamentoBean)bean).getContaCorrente() != null) {
                ContaCorrenteBean conta = (ContaCorrenteBean)new ContaCorrenteDao().getBean(filial, String.valueOf(((LancamentoBean)bean).getContaCorrente().getReduzido()));
                if (conta != null) {
                    if (conta.getDataSaldoInicial() != null){
                        if ( (((LancamentoBean)bean).getDataVencimento() != null) && 
                        		(((LancamentoBean)bean).getDataVencimento().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                            throw new Exception("A data de Vencimento do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                        }
                        if ( (((LancamentoBean)bean).getDataCompetencia() != null) && 
                        		(((LancamentoBean)bean).getDataCompetencia().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                            throw new Exception("A data de Competência do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                        }
                        if ( (((LancamentoBean)bean).getDataConciliacao() != null) && 
                        		(((LancamentoBean)bean).getDataConciliacao().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                            throw new Exception("A data de Conciliação do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                        }
                    }    
                }
            }
        	
            // Falls back to the account's default historico. Unlike update, insert refuses to
            // continue when the account has none configured.
            if (((LancamentoBean)bean).getHistoricoPadrao() == null){
                ContaCorrenteService serv = new ContaCorrenteService();
                ContaCorrenteVO conta = ((LancamentoBean)bean).getContaCorrente();
                ((LancamentoBean)bean).setHistoricoPadrao(serv.getHistoricoPadrao(conta));
                if (((LancamentoBean)bean).getHistoricoPadrao() == null){
                    throw new Exception("O histórico padrão não foi configurado para a conta \"" + conta.getConta() + "\".");
                }
            }

            // The parent row goes in first, so the VO attached to every child below carries the
            // code resolved above.
            dao.insert( bean, filial );


            Set planos = ((LancamentoBean)bean).getPlanosContas();
            Iterator it;

            LancamentoPlanoContaService planoService;
            LancamentoPlanoContaBean lancamento;


            // The flags are tested in a fixed order: remover wins over inserir, and inserir only
            // counts for a positive valor. A child flagged inserir with valor 0 therefore falls
            // through to the alterar test and, if that is false too, is skipped without error.
            if( planos != null ) {
                it = planos.iterator();
                planoService = new LancamentoPlanoContaService();

                while( it.hasNext() ) {
                    lancamento = (LancamentoPlanoContaBean)it.next();

                    // Each child gets its own fresh VO of the parent, linking it to the row just
                    // written.
                    lancamento.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                    
                    if( lancamento.isRemover() ) {
                        planoService.delete( lancamento, null,
                        					    filial, filiais );
                    }
                    else if ( lancamento.isInserir() && lancamento.getValor() > 0d ) {
                    		planoService.insert( lancamento, null, 
                    							 filial, filiais );
                    }
                    else if( lancamento.isAlterar() ) {
                        planoService.update( lancamento, null,
                                             filial, filiais );
                    }
                }
            }


            // Centro de custo children follow the same flag priority and positive-valor rule as
            // the plano children.
            Set centros = ((LancamentoBean)bean).getCentrosCusto();

            LancamentoCentroCustoService centroService;
            LancamentoCentroCustoBean lancamentoCentro;

            if( centros != null ) {
                it = centros.iterator();
                centroService = new LancamentoCentroCustoService();

                while( it.hasNext() ) {
                    lancamentoCentro = (LancamentoCentroCustoBean)it.next();

                    lancamentoCentro.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                    
                    if( lancamentoCentro.isRemover() ) {
                        centroService.delete( lancamentoCentro, null,
                                                 filial, filiais );
                    }
                    else if ( lancamentoCentro.isInserir() && lancamentoCentro.getValor() > 0d ) {
                    		centroService.insert( lancamentoCentro, null, 
                    							    filial, filiais );
                    }
                    else if( lancamentoCentro.isAlterar() ) {
                        centroService.update( lancamentoCentro, null,
                                                 filial, filiais );
                    }
                }
            }
            
            // The RP sets carry no flags: every element is inserted unconditionally, with no valor
            // check.
            Set<LancamentoPlanoContaRPBean> planosRP = ((LancamentoBean) bean).getPlanosContasRP();
            if (planosRP != null){
            	LancamentoPlanoContaRPService planoRPService;
            	LancamentoPlanoContaRPBean lancamentoRP;
            	
            	it = planosRP.iterator();
                planoRPService = new LancamentoPlanoContaRPService();
                
                while( it.hasNext() ) {
                    lancamentoRP = (LancamentoPlanoContaRPBean)it.next();

                    lancamentoRP.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                    
                    planoRPService.insert(lancamentoRP, null, filial, filiais);
                }
            }
            
            Set<LancamentoCentroCustoRPBean> centrosRP = ((LancamentoBean) bean).getCentrosCustoRP();
            if (centrosRP != null){
            	LancamentoCentroCustoRPService centroRPService;
            	LancamentoCentroCustoRPBean lancamentoRP;
            	
            	it = centrosRP.iterator();
            	centroRPService = new LancamentoCentroCustoRPService();
                
                while( it.hasNext() ) {
                    lancamentoRP = (LancamentoCentroCustoRPBean)it.next();

                    lancamentoRP.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                    
                    centroRPService.insert(lancamentoRP, null, filial, filiais);
                }
            }
        }
        catch( ThreadDaoException tde ) {
            // Only ThreadDaoException is rewrapped, keeping its message but not its type or stack
            // trace. Any other exception, including the validation errors thrown above, propagates
            // unchanged.
            String s = tde.getMessage();

            throw new Exception( s );
        }
    }


    /**
     * Returns false only when the payment type is H, T, A or P in any letter case, all four cheque
     * fields are set, and the DAO finds at least one entry with the same banco, agencia, conta and
     * cheque number. Every other case, including missing fields, counts as valid. For example,
     * type "h" with all fields set and one match returns false.
     */
    @SuppressWarnings("unchecked")
    public boolean validaCheque(LancamentoBean bean) throws SQLException{

        if(bean.getTipoPagamento() != null && (bean.getTipoPagamento().equalsIgnoreCase("H")
                || bean.getTipoPagamento().equalsIgnoreCase("T")
                || bean.getTipoPagamento().equalsIgnoreCase("A")
                || bean.getTipoPagamento().equalsIgnoreCase("P"))){

            if(bean.getBanco() != null && bean.getAgencia() != null && bean.getConta() != null &&
                    bean.getNumeroCheque() != null){

                String banco = bean.getBanco().toString();
                String agencia = bean.getAgencia();
                String conta = bean.getConta();
                String cheque = bean.getNumeroCheque();

                // The cast assumes the DAO hands back a HashSet; any other Set implementation
                // would raise ClassCastException here.
                Set<LancamentoVO> setLanctos = (HashSet<LancamentoVO>)
                        new LancamentoDao().validaCheque(banco, agencia, conta, cheque);

                if(setLanctos != null && setLanctos.size() > 0){
                    return false;
                }else{
                    return true;
                }

            }else{
                return true;
            }
        }else{
            return true;
        }
    }


    /**
     * Applies the same filters as validaCheque but returns the matching entries instead of a
     * boolean. Null covers both "not checked" and "no match"; an empty set is never returned.
     */
    @SuppressWarnings("unchecked")
    public Set<LancamentoVO> getChequesUsados(LancamentoBean bean) throws SQLException{

        if(bean.getTipoPagamento() != null && (bean.getTipoPagamento().equalsIgnoreCase("H")
                || bean.getTipoPagamento().equalsIgnoreCase("T")
                || bean.getTipoPagamento().equalsIgnoreCase("A")
                || bean.getTipoPagamento().equalsIgnoreCase("P"))){

            if(bean.getBanco() != null && bean.getAgencia() != null && bean.getConta() != null &&
                    bean.getNumeroCheque() != null){

                String banco = bean.getBanco().toString();
                String agencia = bean.getAgencia();
                String conta = bean.getConta();
                String cheque = bean.getNumeroCheque();

                Set<LancamentoVO> setLanctos = (HashSet<LancamentoVO>)
                        new LancamentoDao().validaCheque(banco, agencia, conta, cheque);

                if(setLanctos != null && setLanctos.size() > 0){
                    return setLanctos;
                }else{
                    return null;
                }

            }else{
                return null;
            }
        }else{
            return null;
        }
    }


    @Override
    public Set load() throws Exception {
    	// Passes a null where clause, so no filter is added.
    	return load(null);
    }

    @Override
    public Set load(String where) throws Exception {
    	return dao.load(LancamentoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
    	return loadVO(null);
    }

    @Override
    public Set loadVO(String where) throws Exception {
    	return dao.loadVO(LancamentoVO.class, where);
    }
    
    @Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro){
    	 // Delegates with an empty extra filter, so only the default-filial condition applies.
    	 return pesquisaVO(owner, bean, titulo, "", mostrarCadastro);
    }
    
    /**
     * Opens a search grid over entries of the default filial and converts the chosen row into a
     * partial LancamentoVO.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String appendFiltro, boolean mostrarCadastro){
    	StringBuilder b = new StringBuilder();
		// In PostgreSQL, unnest(array_agg(...)) expands the grouped requisition codes back into
		// one row per linked requisition. An entry tied to two requisitions therefore shows twice,
		// and one with none shows a single row with a null requisition, because of the left join.
		b.append("select l.fil_codigo, l.est_codigo, l.lcx_codigo, l.lcx_documento, l.lcx_vencimento, l.lcx_conciliacao, "); 
		b.append("l.cco_reduzido, l.lcx_valor, l.lcx_valortotal, ");
		b.append("unnest(array_agg(rl.req_codigo)) as requisicao ");
		b.append("from lanctocaixa l ");
		b.append("left join requisicaolanctocaixa rl on l.fil_codigo = rl.fil_codigo and l.lcx_codigo = rl.lcx_codigo and l.est_codigo = rl.est_codigo ");
		
		// converterParaVO reads fil_codigo, est_codigo, lcx_codigo, cco_reduzido, lcx_vencimento,
		// lcx_conciliacao and lcx_documento from the selected row, so those columns must stay in
		// the select list.
		FrmPesquisa tela = FrmPesquisa.novaInstancia(owner, titulo);
		tela.adicionaCampo("fil_codigo", "Filial", 1, "", 3, 3);
		tela.adicionaCampo("est_codigo", "Estação", 1, "", 3, 3);
		tela.adicionaCampo("l.lcx_codigo", "Código", 1, "", 3, 0);
		tela.adicionaCampo("lcx_documento", "Documento", 0, "", 2, 0);
		tela.adicionaCampo("lcx_vencimento", "Vencimento", 2, "", 3, 0);
		tela.adicionaCampo("lcx_conciliacao", "Conciliação", 2, "", 3, 0);
		tela.adicionaCampo("cco_reduzido", "Cód. Conta", 1, "", 3, 0);
		tela.adicionaCampo("lcx_valor", "Valor", 1, "", 3, 0);
		tela.adicionaCampo("lcx_valortotal", "Valor Total", 1, "", 3, 0);
		tela.adicionaCampo("rl.req_codigo", "Requisição", 1, "", 3, 0);
		tela.setFiltroInicial("Documento", 2);
		// appendFiltro is concatenated right after the filial value with no separator. It must
		// therefore start with its own operator, e.g. " and l.lcx_situacao = 'A'". The empty
		// string from the shorter overload leaves only the filial condition.
		tela.setFiltro("l.fil_codigo = " + Variaveis.filialPadrao + appendFiltro);
		tela.setOrdem("Código");
		tela.setSql(b.toString());
		// The grouping lists every non-aggregated column of the select. A column added to the
		// select must be added here too, or PostgreSQL rejects the query.
		tela.setGroupBy("group by l.fil_codigo, l.est_codigo, l.lcx_codigo, l.lcx_documento, l.lcx_vencimento, l.lcx_conciliacao, " +
						"l.cco_reduzido, l.lcx_valor, l.lcx_valortotal");
		tela.setExecutarAoAbrir(false);
		tela.setVisible(true);
		
		// The selection is read right after setVisible returns; when no row is selected the result
		// is null.
		return null != tela.getRegistroSelecionado() ? converterParaVO(tela.getRegistroSelecionado()) : null;
    }

    /**
     * Builds a partial VO: filial, station and account carry only their codes, and only the entry
     * code, the two dates and documento are filled. Valores, tipo and situacao stay unset.
     */
    private LancamentoVO converterParaVO(Hashtable<String, Object> hash){
    	LancamentoVO vo = new LancamentoVO();
    	FilialVO fil = new FilialVO();
    	// The casts assume the grid keeps these integer columns as Integer objects.
    	fil.setCodigo((Integer)hash.get("fil_codigo"));
    	
    	EstacaoVO est = new EstacaoVO();
    	est.setCodigo((Integer)hash.get("est_codigo"));
    	
    	ContaCorrenteVO con = new ContaCorrenteVO();
    	con.setReduzido((Integer)hash.get("cco_reduzido"));
    	
    	vo.setFilial(fil);
    	vo.setEstacao(est);
    	vo.setContaCorrente(con);
    	
    	vo.setCodigo((Integer)hash.get("lcx_codigo"));
    	// Dates must arrive as dd/MM/yyyy text. A null or blank cell becomes null instead of being
    	// parsed.
    	vo.setDataConciliacao(null != hash.get("lcx_conciliacao") && !Funcoes.textoVazio(hash.get("lcx_conciliacao").toString()) ? Funcoes.stringToDate("dd/MM/yyyy", hash.get("lcx_conciliacao").toString()) : null);
    	vo.setDataVencimento(null != hash.get("lcx_vencimento") && !Funcoes.textoVazio(hash.get("lcx_vencimento").toString()) ? Funcoes.stringToDate("dd/MM/yyyy", hash.get("lcx_vencimento").toString()) : null);
    	vo.setDocumento(null != hash.get("lcx_documento") ? hash.get("lcx_documento").toString() : null);
    	
    	return vo;
    }
    
    /**
     * Mirrors insert, except that the historico is optional and only the plano and centro sets are
     * synced; the RP sets are left untouched.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial,String filiais) throws Exception {

        if( !( bean instanceof LancamentoBean ) ) {
            throw new Exception( "Tipo recebido é inválido" );
        }

        if (bean instanceof LancamentoBean){
        	// Unlike insert, a missing historico is filled from the account when possible, but
        	// update does not fail if the account has none.
        	if (((LancamentoBean)bean).getHistoricoPadrao() == null){
	            ContaCorrenteService serv = new ContaCorrenteService();
	            ContaCorrenteVO conta = ((LancamentoBean)bean).getContaCorrente();
	            ((LancamentoBean)bean).setHistoricoPadrao(serv.getHistoricoPadrao(conta));
	        }
        }

        // Applies the same saldo inicial rule as insert: no entry date may precede the account's
        // saldo inicial date.
        if (((LancamentoBean)bean).getContaCorrente() != null) {
            ContaCorrenteBean conta = (ContaCorrenteBean)new ContaCorrenteDao().getBean(filial, String.valueOf(((LancamentoBean)bean).getContaCorrente().getReduzido()));
            if (conta != null) {
                if (conta.getDataSaldoInicial() != null){
                    if ( (((LancamentoBean)bean).getDataVencimento() != null) && 
                    		(((LancamentoBean)bean).getDataVencimento().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                        throw new Exception("A data de Vencimento do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                    }
                    if ( (((LancamentoBean)bean).getDataCompetencia() != null) && 
                    		(((LancamentoBean)bean).getDataCompetencia().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                        throw new Exception("A data de Competência do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                    }
                    if ( (((LancamentoBean)bean).getDataConciliacao() != null) && 
                    		(((LancamentoBean)bean).getDataConciliacao().compareTo( conta.getDataSaldoInicial() ) < 0) ){
                        throw new Exception("A data de Conciliação do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Corrente/Caixa");
                    }
                }    
            }
        }

        // The parent is updated before its children so that each child's attached VO reflects the
        // stored row.
        dao.update( bean, filial );


        Set planos = ((LancamentoBean)bean).getPlanosContas();
        Iterator it;

        LancamentoPlanoContaService planoService;
        LancamentoPlanoContaBean lancamento;


        if( planos != null ) {
            it = planos.iterator();
            planoService = new LancamentoPlanoContaService();

            while( it.hasNext() ) {
                lancamento = (LancamentoPlanoContaBean)it.next();

                lancamento.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                
                if( lancamento.isRemover() ) {
                    planoService.delete( lancamento, null,
                    					    filial, filiais );
                }
                else if ( lancamento.isInserir() && lancamento.getValor() > 0d ) {
                		planoService.insert( lancamento, null, 
                							 filial, filiais );
                }
                else if( lancamento.isAlterar() ) {
                    planoService.update( lancamento, null,
                                         filial, filiais );
                }
            }
        }



        Set centros = ((LancamentoBean)bean).getCentrosCusto();

        LancamentoCentroCustoService centroService;
        LancamentoCentroCustoBean lancamentoCentro;

        if( centros != null ) {
            it = centros.iterator();
            centroService = new LancamentoCentroCustoService();

            while( it.hasNext() ) {
                lancamentoCentro = (LancamentoCentroCustoBean)it.next();

                lancamentoCentro.setLancamento((LancamentoVO)((LancamentoBean)bean).toVO());
                
                if( lancamentoCentro.isRemover() ) {
                    centroService.delete( lancamentoCentro, null,
                                             filial, filiais );
                }
                else if ( lancamentoCentro.isInserir() && lancamentoCentro.getValor() > 0d ) {
                		centroService.insert( lancamentoCentro, null, 
                							  filial, filiais );
                }
                else if( lancamentoCentro.isAlterar() ){
                    centroService.update( lancamentoCentro, null,
                                          filial, filiais );
                }
                
            }
        }        
    }

    public void cancelamento(LancamentoBean bean) throws Exception {

        // Writes the bean as it stands under the default filial from Variaveis. Whatever cancel
        // fields the caller set on it are what get stored.
        gravaAutoCopiaSemCommit( bean , UPDATE,
                                 Variaveis.filialPadrao, null );
    }

    /**
     * Records a transfer as two entries: a debit (tipo "D") on contaOrigem, then a credit (tipo
     * "C") on contaDestino whose complementar code and station point at the debit. Both start in
     * situation "O", with vencimento, conciliacao and competencia set to data and every multa,
     * juro, acrescimo and desconto amount or percentage set to zero, so valorTotal equals valor.
     * tipoOrigem is "E" within one filial and "F" between filiais. Failures surface as exceptions,
     * so true is the only return value.
     */
    @SuppressWarnings("unchecked")
    public boolean transferenciaEntreContas(ContaCorrenteVO contaOrigem, ContaCorrenteVO contaDestino,
    										Date data, Double valor, LancamentoBean lanctoAux,
    										FilialVO filial, UsuarioVO usuario, EstacaoVO estacao,
    										HistoricoPadraoVO historicoOrigem, HistoricoPadraoVO historicoDestino,
    										boolean entreFilial, ArrayList<?> planoContaOigem, ArrayList<?> centroCustoOrigem,
    										ArrayList<?> planoContaDestino, ArrayList<?> centroCustoDestino) throws Exception {
        // Unlike insert, a missing saldo inicial date is an error here, while an account not found
        // skips both checks. The lookup uses the account's own filial, not the filial parameter.
        if (contaOrigem != null){
	        ContaCorrenteBean conta = (ContaCorrenteBean)new ContaCorrenteDao().getBean(String.valueOf(contaOrigem.getFilial().getCodigo()), String.valueOf(contaOrigem.getReduzido()));
	        if (conta != null) {
	            if (conta.getDataSaldoInicial() == null) {
	            	throw new Exception("A data do saldo inicial da conta origem não foi informada.");
	            }
	            if ((data != null) && (data.compareTo( conta.getDataSaldoInicial() ) < 0)){
	                throw new ConstrutorException("A data do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Origem: " + conta.getConta());
	            }
	        }
        }    
        if (contaDestino != null){
	        ContaCorrenteBean conta = (ContaCorrenteBean)new ContaCorrenteDao().getBean(String.valueOf(contaDestino.getFilial().getCodigo()), String.valueOf(contaDestino.getReduzido()));
	        if (conta != null) {
	            if (conta.getDataSaldoInicial() == null) {
	            	throw new Exception("A data do saldo inicial da conta destino não foi informada.");
	            }
	            if ((data != null) && (data.compareTo( conta.getDataSaldoInicial() ) < 0)){
	                throw new ConstrutorException("A data do Lançamento deve ser maior ou igual a data do Saldo Inicial da Conta Destino: " + conta.getConta());
	            }
	        }
        }    

        // Lançamento de débito na conta de origem
        LancamentoBean lc = new LancamentoBean();
        lc.setFilial(filial);
        lc.setTipo("D");
        lc.setDataHora(new Date());
        lc.setDataVencimento(data);
        lc.setDataConciliacao(data);
        lc.setDataCompetencia(data);
        lc.setValor(valor);
        lc.setUsuario(usuario);
        lc.setContaCorrente(contaOrigem);
        lc.setEstacao(estacao);
        lc.setValorTotal(valor);
        lc.setValorMulta(0d);
        lc.setValorJuro(0d);
        lc.setValorAcrescimo(0d);
        lc.setValorDesconto(0d);
        lc.setPercentualMulta(0d);
        lc.setPercentualJuro(0d);
        lc.setPercentualAcrescimo(0d);
        lc.setPercentualDesconto(0d);
        lc.setHistoricoPadrao(historicoOrigem);
        lc.setSituacao("O");
        if( !entreFilial ){
        	lc.setTipoOrigem("E");
        }else{
        	lc.setTipoOrigem("F");
        }
        
        // The debit records the destination filial only for inter-filial transfers, and only when
        // lanctoAux supplies one.
        if (lanctoAux != null && lanctoAux.getFilialTransferencia() != null){	
        	if ( entreFilial ){
        	        	
	        	lc.setFilialTransferencia(lanctoAux.getFilialTransferencia());	        		        		
        	}
        }
        
        // Payment details are copied only when lanctoAux has a tipoPagamento, and historicoOrigem
        // must then be non-null because its descricao is read. tipoTransferencia, vencimento and
        // pix from lanctoAux override the defaults only when present. A vencimento given there
        // replaces data on the debit alone.
        if (lanctoAux != null && lanctoAux.getTipoPagamento() != null){
        	lc.setTipoPagamento(lanctoAux.getTipoPagamento());
        	lc.setObservacao(lanctoAux.getObservacao());
        	lc.setTipoDocumento(lanctoAux.getTipoDocumento());
        	lc.setBanco(lanctoAux.getBanco());
        	lc.setAgencia(lanctoAux.getAgencia());
        	lc.setConta(lanctoAux.getConta());
        	lc.setNumeroCheque(lanctoAux.getNumeroCheque());
        	lc.setValidadeCartao(lanctoAux.getValidadeCartao());
        	lc.setNumeroCartao(lanctoAux.getNumeroCartao());
        	lc.setCartaoCredito(lanctoAux.getCartaoCredito());
        	lc.setNumeroDocumento(lanctoAux.getNumeroDocumento());
        	lc.setSacado(lanctoAux.getSacado());
        	lc.setDescricaoHistorico(historicoOrigem.getDescricao()); 	
        	if(!Funcoes.textoVazio(lanctoAux.getTipoTransferencia())){
        		lc.setTipoTransferencia(lanctoAux.getTipoTransferencia());
        	}
        	if(null != lanctoAux.getDataVencimento()){
        		lc.setDataVencimento(lanctoAux.getDataVencimento());
        	}
        	if(!Funcoes.textoVazio(lanctoAux.getPix())){
        		lc.setPix( lanctoAux.getPix() );
        	}
        }
        
        // Copies the caller's lists into fresh sets. The four lists must not be null, since
        // HashSet's copy constructor throws NullPointerException on null.
        lc.setPlanosContas(new HashSet<>(planoContaOigem));
        lc.setCentrosCusto(new HashSet<>(centroCustoOrigem));
        
        gravaAutoCopiaSemCommit(lc, INSERT, filial.getCodigo().toString(), null);
        
        
        // The debit's code is read back after the write and unboxed to int. This value is the link
        // that lets getLancamentoParTransferencia find either side from the other.
        int codigo = lc.getCodigo();
        
        // Lançamento de crédito na conta de destino, vinculado ao débito
        lc = new LancamentoBean();
        // For inter-filial transfers the credit belongs to lanctoAux's filialTransferencia, so
        // lanctoAux and that field must be set in that case.
        if( !entreFilial ){
        	lc.setFilial(filial);
        }else{
        	lc.setFilial(lanctoAux.getFilialTransferencia());
        }
        
        lc.setTipo("C");
        lc.setDataHora(new Date());
        lc.setDataVencimento(data);
        lc.setDataConciliacao(data);
        lc.setDataCompetencia(data);
        lc.setValor(valor);
        lc.setUsuario(usuario);
        lc.setContaCorrente(contaDestino);
        lc.setEstacao(estacao);
        lc.setValorTotal(valor);
        lc.setValorMulta(0d); 	  
        lc.setValorJuro(0d);
        lc.setValorAcrescimo(0d);
        lc.setValorDesconto(0d); 
        lc.setPercentualMulta(0d);
        lc.setPercentualJuro(0d);
        lc.setPercentualAcrescimo(0d); 
        lc.setPercentualDesconto(0d);
        lc.setHistoricoPadrao(historicoDestino);
        lc.setSituacao("O");
        if( !entreFilial ){
        	lc.setTipoOrigem("E");
        }else{
        	lc.setTipoOrigem("F");
        }
        
        // The credit points back at the originating filial, mirroring the debit's
        // filialTransferencia.
        if( entreFilial ){
        	lc.setFilialTransferencia(filial);
        }	
        
        // The complementar code and station tie the credit to the debit; both entries share the
        // same station.
        lc.setComplementarCodigo(codigo);
        lc.setComplementarEstacao(estacao);
        
        // The credit copies the same payment fields as the debit, except tipoTransferencia, pix
        // and the vencimento override, which stay on the debit only.
        if (lanctoAux != null && lanctoAux.getTipoPagamento() != null){
        	lc.setTipoPagamento(lanctoAux.getTipoPagamento());
        	lc.setObservacao(lanctoAux.getObservacao());
        	lc.setTipoDocumento(lanctoAux.getTipoDocumento());
        	lc.setBanco(lanctoAux.getBanco());
        	lc.setAgencia(lanctoAux.getAgencia());
        	lc.setConta(lanctoAux.getConta());
        	lc.setNumeroCheque(lanctoAux.getNumeroCheque());
        	lc.setValidadeCartao(lanctoAux.getValidadeCartao());
        	lc.setNumeroCartao(lanctoAux.getNumeroCartao());
        	lc.setCartaoCredito(lanctoAux.getCartaoCredito());
        	lc.setNumeroDocumento(lanctoAux.getNumeroDocumento());
        	lc.setSacado(lanctoAux.getSacado());
        	lc.setDescricaoHistorico(historicoDestino.getDescricao()); 	
        }
        
        lc.setPlanosContas(new HashSet<>(planoContaDestino));
        lc.setCentrosCusto(new HashSet<>(centroCustoDestino));
        
        // Each entry is written under the filial it belongs to: the debit under the filial
        // parameter, the credit under its own filial.
        if( !entreFilial ){
        	gravaAutoCopiaSemCommit(lc, INSERT, filial.getCodigo().toString(), null);
        }else{
        	gravaAutoCopiaSemCommit(lc, INSERT, lanctoAux.getFilialTransferencia().getCodigo().toString(), null);
        }
        
        
        return true;
    }

    /**
     * True only when a baixa link exists for this entry and the baixa it names can still be
     * loaded; a link whose baixa is missing counts as false. The bean's filial, code and station
     * must all be set.
     */
    public boolean isOrigemBaixa( LancamentoBean bean ) throws Exception{
        try{
            BaixaLancamentoBean baixalancto = new BaixaLancamentoService().getBaixaOrigemLancamento(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString(), bean.getEstacao().getCodigo().toString());
            if (baixalancto == null) {
                return false;
            }
            else{
                BaixaBean baixa = (BaixaBean)new BaixaDao().getBean(baixalancto.getBaixa().getCodigo().toString());
                if (baixa == null) {
                    return false;
                }
                return true;
            }
        }catch(ThreadDaoException e){
            throw new Exception("Não foi possível buscar origem do Lançamento.\n" + e.getMessage());
        }
    }

    /**
     * Uses the same lookup as isOrigemBaixa but returns the baixa itself, or null when either step
     * finds nothing.
     */
    public BaixaBean getBaixaOrigem( LancamentoBean bean ) throws Exception{
        try{
            BaixaLancamentoBean baixalancto = new BaixaLancamentoService().getBaixaOrigemLancamento(bean.getFilial().getCodigo().toString(), bean.getCodigo().toString(), bean.getEstacao().getCodigo().toString());
            if (baixalancto == null) {
                return null;
            }else{
                return (BaixaBean)new BaixaDao().getBean(baixalancto.getBaixa().getCodigo().toString());
            }
        }catch(ThreadDaoException e){
            throw new Exception("Não foi possível buscar origem do Lançamento.\n" + e.getMessage());
        }
    }
    
	public Integer getRequisicaoOrigem(LancamentoBean bean) throws Exception{
		try{
			// Only SQLException is rewrapped with a message prefix; other exceptions pass through.
			return ((LancamentoDao)dao).getRequisicaoOrigem(bean);
		}catch(SQLException e){
			throw new Exception("Não foi possível buscar requisicao associada ao lançamento.\n" + e.getMessage());
		}
	}



    /**
     * Reverses or cancels an entry in four steps. It inserts a clone with the opposite tipo,
     * linked to the original through the complementar fields, then marks the original "C" with a
     * direct UPDATE, then runs follow-ups chosen by origemNovoLancto. Origins L, X, R, S and P
     * also close the reversal and label the original as estornado; S reverses the paired transfer
     * entry; L with gerarNovoLancamento re-issues the entry open; R copies the requisition link. A
     * null bean returns false, and other failures throw.
     */
    public boolean estornoCancelamento(LancamentoBean bean, 
    		                           String origemNovoLancto,
    		                           boolean gerarNovoLancamento,
    		                           ContaCorrenteVO contaNovoLancamento) throws Exception {
    	
		if (bean == null){ 
			return false;
		}
    	
    	// The caller's object keeps supplying the keys and cancel text for the UPDATE below; every
    	// change is made on the clone assigned to bean.
    	LancamentoBean original = bean; 
    	
		// The new entries are stamped with this workstation's station and the logged-in user, not
		// those of the original.
		EstacaoVO estacao = new EstacaoVO();
		estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
		
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login); 
		
		   bean = (LancamentoBean) bean.clonar();
		   
		    bean.setEstacao(estacao);
		    bean.setCodigo(null);
		    
		   
		    if (contaNovoLancamento != null){
		    	bean.setContaCorrente(contaNovoLancamento);
		    }
		    
		    // Every child is re-flagged inserir and moved to the current station, so an insert of
		    // the clone treats each split as new. The casts assume both sets are non-null
		    // HashSets.
		    Iterator it = ((HashSet)bean.getPlanosContas()).iterator();
		    LancamentoPlanoContaBean plano;		
		    while (it.hasNext()){
		    	plano = (LancamentoPlanoContaBean) it.next();
		    	plano.setEstacao(estacao);
		    	plano.setInserir(true);
		    }
		    
		    it = ((HashSet)bean.getCentrosCusto()).iterator();
		    LancamentoCentroCustoBean centro;		
		    while (it.hasNext()){
		    	centro = (LancamentoCentroCustoBean) it.next();
		    	centro.setEstacao(estacao);
		    	centro.setInserir(true);
		    }
		    
		    bean.setObservacao("Lançamento gerado por \""+ Tipos.tipoOrigemLancamento(origemNovoLancto)+ "\" - Cód.: "+ original.getCodigo()+", Filial: "+bean.getFilial().getCodigo()+", Estacao: "+bean.getEstacao().getCodigo().toString()+".");
		    	
		    
	        bean.setTipoOrigem(origemNovoLancto); 
	        bean.setComplementarEstacao(original.getEstacao());
	        bean.setComplementarCodigo(original.getCodigo());
	        
		    bean.setCodigo(null);
		    // A clone of a non-"O" entry, such as one in "A", becomes "C" at once. A clone of an
		    // "O" entry stays "O" unless the five-origin step below closes it.
		    if (!bean.getSituacao().equalsIgnoreCase("O")){
		        bean.setSituacao("C");
		    }
		    
		    bean.setUsuarioCancelado(usuario);
			bean.setDataCancelado(new Date());
			bean.setDataHora(new Date());
		    
		    // A default cancel description is supplied only when the caller left it empty, and
		    // then any motivo is cleared with it.
		    if (Funcoes.textoVazio(bean.getDescricaoCancelado())){
		        bean.setDescricaoCancelado("Cancelado automaticamente.");
		        bean.setMotivoCancelado(null);
		    }
		    
		    
		    // Flipping the tipo makes the clone mirror the original with the same valor: a debit
		    // of 100 is answered by a credit of 100.
		    if (bean.getTipo().equalsIgnoreCase("D")){
		        bean.setTipo("C");
		    }else{
		        bean.setTipo("D");
		    }
		    
		    
		        	        
		    try{
			    // The clone's code, filled by this write, is used later when the requisition link
			    // is copied for origin R.
			    gravaAutoCopiaSemCommit(bean, INSERT,
			    					    bean.getFilial().getCodigo().toString(), null);
		    }catch(Exception e){
		    	throw new Exception("Não foi possível gerar o Lançamento Complementar."+"\n" + e.getMessage());
		    }
		    
		 
		    // For these five origins the reversal entry itself is closed as "C" as well, so both
		    // sides end cancelled.
		    if (origemNovoLancto.equalsIgnoreCase("L") ||
		    	origemNovoLancto.equalsIgnoreCase("X") ||
		    	origemNovoLancto.equalsIgnoreCase("R") ||
		    	origemNovoLancto.equalsIgnoreCase("S") ||
		    	origemNovoLancto.equalsIgnoreCase("P")){
		    	
		    	try{
		    		bean.setSituacao("C");
		    		gravaAutoCopiaSemCommit(bean, UPDATE,
		    								bean.getFilial().getCodigo().toString(), null);
		    	}catch(Exception e){ 
		    		throw new Exception("Não foi possível cancelar o Lançamento Complementar."+"\n" + e.getMessage());
		    	}
		    }
		   
		    
		    try {
			    StringBuilder buf = new StringBuilder();
			    buf.append(" update lanctocaixa ");
			    buf.append("    set lcx_situacao = '").append("C").append("' ");
			    buf.append("        ,usr_codcancelado = '").append(Variaveis.login).append("' ");
			    buf.append("        ,lcx_datacancelado = now() ");
			    
			    if (origemNovoLancto.equalsIgnoreCase("L") ||
			        origemNovoLancto.equalsIgnoreCase("X") ||
			    	origemNovoLancto.equalsIgnoreCase("R") ||
			    	origemNovoLancto.equalsIgnoreCase("S") ||
			    	origemNovoLancto.equalsIgnoreCase("P")){ 
			        // Quotes in the original's cancel description are doubled so the text stays
			        // inside its SQL literal. The prefix reads "Estornado" for the five origins
			        // and "Cancelado" for any other.
			        buf.append("        ,lcx_descricaocancelado = 'Lançamento Estornado. ").append( (original.getDescricaoCancelado() == null ? "" : original.getDescricaoCancelado().replace("'", "''")) ).append("' ");
			    }else{
			        buf.append("        ,lcx_descricaocancelado = 'Lançamento Cancelado. ").append( (original.getDescricaoCancelado() == null ? "" : original.getDescricaoCancelado().replace("'", "''")) ).append("' ");
			    }
			    
			    if (original.getMotivoCancelado() != null){
			        buf.append("        ,mov_codigo = ").append(original.getMotivoCancelado().getCodigo().toString());
			    }
			    buf.append("  where fil_codigo = ").append(original.getFilial().getCodigo());
			    buf.append("    and lcx_codigo = ").append(original.getCodigo());
			    buf.append("    and est_codigo = ").append(original.getEstacao().getCodigo());
		   
		        
		        int qtde = Conexao.executeUpdate(String.valueOf(original.getFilial().getCodigo()), Conexao.getStatement(), buf.toString());
		        
		        // Zero rows means the original's filial, code and station matched nothing. This is
		        // turned into an error rather than ignored.
		        if (qtde == 0){
		        	throw new SQLException("Nenhum Lançamento atualizado. (Cód.: "+original.getCodigo()+", Fil.: "+original.getFilial().getCodigo()+"Est.: "+original.getEstacao().getCodigo()+")");
		        }
		    }catch(SQLException sqle){
		    	throw new Exception("Não foi possível estornar/cancelar o Lançamento.\n"+sqle.getMessage());
		    }
	    
		    // For a transfer reversal the paired entry is looked up from the original. Only a pair
		    // still in "O" is reversed, by the same method with no re-issue.
		    if (origemNovoLancto.equalsIgnoreCase("S")){
		    	LancamentoBean complementar = getLancamentoParTransferencia(original);
		    	
		    	if (complementar == null){
		    		throw new Exception("Não foi possível estornar a transferência. Lançamento complementar nulo.");
		    	}
		    	if (complementar.getSituacao().equalsIgnoreCase("O")){ 
		    		estornoCancelamento(complementar, "S", false, null);
		    	}
		    }
		  
		    // The same clone is reused: its tipo is flipped back to the original's, its situation
		    // becomes "A" with no conciliation or cancel data, and its code is cleared so the
		    // write creates a fresh row of origin "U". For example, original D gives reversal C,
		    // and the re-issued entry is D again.
		    if (origemNovoLancto.equalsIgnoreCase("L") && gerarNovoLancamento){
		    	bean.setSituacao("A");
			    bean.setDataConciliacao(null);
			    bean.setCodigo(null);
			    bean.setDataCancelado(null);
			    bean.setUsuarioCancelado(null);
			    bean.setDescricaoCancelado("");
			    if (bean.getTipo().equalsIgnoreCase("D")){
			        bean.setTipo("C");
			    }else{
			        bean.setTipo("D");
			    }
			    bean.setObservacao("Lançamento gerado por \""+ Tipos.tipoOrigemLancamento(origemNovoLancto)+ "\" - Cód.: "+ original.getCodigo()+", Filial: "+bean.getFilial().getCodigo()+", Estacao: "+bean.getEstacao().getCodigo().toString()+".");
			    bean.setTipoOrigem("U");
			    try{
			    	gravaAutoCopiaSemCommit(bean, INSERT,
			    							bean.getFilial().getCodigo().toString(), null);
			    }catch(Exception e){
			    	throw new Exception(" Não foi possível gerar o novo Lançamento.\n"+e.getMessage());
			    }
		    }
		    
		    // Only the first requisition linked to the original is copied, and it is attached to
		    // the reversal entry by its code. An original with no link is left as is.
		    if (origemNovoLancto.equalsIgnoreCase("R")){
			    Statement st = Conexao.getStatement();
			    StringBuilder buf = new StringBuilder();
			    
			    buf.append(" select req_codigo as codigo ");
			    buf.append("   from requisicaolanctocaixa ");
			    buf.append("  where fil_codigo = ").append(original.getFilial().getCodigo());
			    buf.append("    and lcx_codigo = ").append(original.getCodigo());
			    buf.append("    and est_codigo = ").append(original.getEstacao().getCodigo());
			    
			    ResultSet rs = null;
			    
			    try {
			    	rs = Conexao.executeQuery(st, buf);
			    }catch(SQLException e){
			    	throw new Exception("Não foi possível buscar requisição associada ao lançamento.\n"+e.getMessage());
			    }
			    
			    try {
                    if (rs.next()) {
                        String codigoRequisicao = rs.getString("codigo");
		
                        if (codigoRequisicao != null) {
                            buf.delete(0, buf.length());
                            buf.append("insert into requisicaolanctocaixa (fil_codigo, req_codigo, lcx_codigo, est_codigo) values (");
                            buf.append(bean.getFilial().getCodigo());
                            buf.append(", ").append(codigoRequisicao);
                            buf.append(", ").append(bean.getCodigo());
                            buf.append(", ").append(bean.getEstacao().getCodigo());
                            buf.append(")");
		
                            Conexao.executeUpdate(String.valueOf(original.getFilial().getCodigo()), st, buf);
                        }
                    }
                } catch (SQLException e) {
                    throw new Exception(
                            "Não foi possível associar o lançamento de estorno" +
                            " à requisição.\n" + e.getMessage());
                }
			}
		    
		    
		    
		    return true;
	}
    
      /**
       * Only entries of origin "E" are paired, so inter-filial "F" transfers yield null. A debit
       * finds its credit through the DAO's complementar query keyed by the debit. A credit follows
       * its own complementar code and station back to the debit, as transferenciaEntreContas set
       * them up. A credit without those fields, or a null tipo, yields null.
       */
      public LancamentoBean getLancamentoParTransferencia(LancamentoBean lanctoBean) throws Exception{
        if (lanctoBean == null){
            return null;
        }else{
            if (lanctoBean.getTipoOrigem() != null && lanctoBean.getTipoOrigem().equalsIgnoreCase("E")){
                if (lanctoBean.getTipo() == null){
                    return null;
                }else{
                    if (lanctoBean.getTipo().equalsIgnoreCase("D")){
						LancamentoBean lanctoPar = null;
						try {
							lanctoPar = (LancamentoBean) new
									LancamentoDao().getComplementarBean(
											String.valueOf(lanctoBean.getFilial().getCodigo()),
											String.valueOf(lanctoBean.getCodigo()),
											String.valueOf(lanctoBean.getEstacao().getCodigo()));
						} catch (ThreadDaoException e) {
							throw new Exception("Não foi possível buscar o " +
									"lançamento complementar da transferência.\n" +
									e.getMessage());
						}
						return lanctoPar;
                    }else{

                        if (lanctoBean.getComplementarCodigo() != null && lanctoBean.getComplementarEstacao() != null){
							
                        	LancamentoBean lanctoPar = null;
							try {
								lanctoPar = (LancamentoBean) new LancamentoDao().getBean(
										String.valueOf
										(lanctoBean.getFilial().getCodigo()),
										String.valueOf(lanctoBean.getComplementarCodigo()),
										String.valueOf
										(lanctoBean.getComplementarEstacao().getCodigo()));
							} catch (ThreadDaoException e) {
								throw new Exception("Não foi possível buscar o " +
										"lançamento complementar da transferência.\n" +
										e.getMessage());
							}
							return lanctoPar;
                        }
                        else{
                            return null;
                        }
                    }
                }
            }
            else{
                return null;
            }
        }
    }

    /**
     * Only entries in situation "A" are reconciled. Any other entry, a missing account or a null
     * conta returns false without writing anything.
     */
    public boolean conciliarLancamentoConta(LancamentoBean lancamento, ContaCorrenteVO conta, Date dataConciliacao) throws Exception{

    	if (lancamento == null || lancamento.getContaCorrente() == null || lancamento.getSituacao() == null
    		|| !lancamento.getSituacao().equalsIgnoreCase("A")){
    		return false;
    	}

    	if (conta == null){
    		return false;
    	}

    	UsuarioVO usuario = null;
    	EstacaoVO estacao = null;
    	LancamentoBean novoLancto = null;

    	// The reduzido codes are Integer objects compared with equals, so equal values match even
    	// outside the small-integer cache range.
    	if (lancamento.getContaCorrente().getReduzido().equals(conta.getReduzido())){
    		// Same account: the entry itself gets the conciliation date and situation "O".
    		lancamento.setDataConciliacao(dataConciliacao);
    		lancamento.setSituacao("O");
    		gravaAutoCopiaSemCommit(lancamento, UPDATE,
                                    Variaveis.filialPadrao, null);
    	}
    	else{
    		// Conta diferente: estorna o lançamento e gera um novo na conta informada
    		if(!estornoCancelamento(lancamento, "O", false, null)){
    			return false;
    		}

    		// Origin "O" is not among the five estorno origins, so the original has been marked
    		// cancelado and its reversal stays "C". The caller's object is not changed by that
    		// call, so it still reads "A" and the clone made below starts open on the chosen
    		// account.
    		usuario = new UsuarioVO();
    		usuario.setCodigo(Variaveis.login);
			estacao = new EstacaoVO();
			estacao.setCodigo(Integer.parseInt(Variaveis.codigoEstacao));
			novoLancto = (LancamentoBean)lancamento.clonar();

			novoLancto.setCodigo(null);
			novoLancto.setEstacao(estacao);
			novoLancto.setUsuario(usuario);
			novoLancto.setComplementarCodigo(lancamento.getCodigo());
			novoLancto.setComplementarEstacao(lancamento.getEstacao());
			novoLancto.setTipoOrigem("O");
			novoLancto.setContaCorrente(conta);

			// The new entry is written twice: the insert creates the row, then the update stores
			// the conciliation date and "O". The update relies on the code the insert filled in.
			gravaAutoCopiaSemCommit(novoLancto, INSERT,
    						           Variaveis.filialPadrao, null);

			novoLancto.setDataConciliacao(dataConciliacao);
			novoLancto.setSituacao("O");
    		gravaAutoCopiaSemCommit(novoLancto, UPDATE,
                                    Variaveis.filialPadrao, null);
    	}
    	return true;
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        // Always returns null; lookups go through the three-key get instead.
        return null;
    }

	@Override
	@Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
		// Always returns null; the three-key getVO is the working form.
		return null;
	}
	
	/**
	 * Follows complementar links forward, one DAO lookup per step, and returns the last entry
	 * reached. An entry with no successor yields null, not itself. For example, with A linked to B
	 * and B to C, starting from A returns C.
	 */
	public LancamentoBean getPagamentoDestino(LancamentoBean lanctoBean) throws Exception{
	    if (lanctoBean == null){
	        return null;
	    }
	    
	   LancamentoBean lanctoAux = null;
	   try {
	       while (true){
               lanctoBean = (LancamentoBean)new LancamentoDao().getBeanComplementar(lanctoBean.getFilial().getCodigo().toString(), lanctoBean.getCodigo().toString(), lanctoBean.getEstacao().getCodigo().toString(), true);
               if (lanctoBean == null){
                   return lanctoAux;
               }
               else{
                   lanctoAux = lanctoBean;
               }
            }
       }catch (ThreadDaoException e) {
           throw new Exception("Não foi possível buscar o lançamento de origem da transferência de pagamento.\n"+e.getMessage());
       }
	}
	
    /**
     * Runs the same forward walk as getPagamentoDestino; the only difference is false as the DAO
     * call's last argument.
     */
    public LancamentoBean getPagamentoDestinoNaoCancelado(LancamentoBean lanctoBean) throws Exception{
        if (lanctoBean == null){
            return null;
        }
        
       LancamentoBean lanctoAux = null;
       try {
           while (true){
              lanctoBean = (LancamentoBean)new LancamentoDao().getBeanComplementar(lanctoBean.getFilial().getCodigo().toString(), lanctoBean.getCodigo().toString(), lanctoBean.getEstacao().getCodigo().toString(), false);
               if (lanctoBean == null){
                   return lanctoAux;
               }
               else{
                   lanctoAux = lanctoBean;
               }
            }
       }catch (ThreadDaoException e) {
           throw new Exception("Não foi possível buscar o lançamento de origem da transferência de pagamento.\n"+e.getMessage());
       }
    }

    /**
     * Only entries of origin "P" with a tipo and both complementar fields walk backwards; every
     * other entry returns null.
     */
    public LancamentoBean getPagamentoOrigem(LancamentoBean lanctoBean) throws Exception{
        if (lanctoBean == null){
            return null;
        }else{
            if (lanctoBean.getTipoOrigem() != null && lanctoBean.getTipoOrigem().equalsIgnoreCase("P")){
                if (lanctoBean.getTipo() == null){
                    return null;
                }else{
                    if (lanctoBean.getComplementarCodigo() != null && lanctoBean.getComplementarEstacao() != null){
                        LancamentoBean lanctoOrigem = null;
                        try {
                        	// Percorre a cadeia de complementares até o lançamento original
                        	do {
                        		// Each step loads the entry named by the current one's
                        		// complementar fields, using the current entry's filial, and stops
                        		// at an entry that names none. If a step finds nothing, the result
                        		// is null rather than the last entry reached.
                        		lanctoOrigem = (LancamentoBean) new
                                LancamentoDao().getBean(
                                        String.valueOf(lanctoBean.getFilial().getCodigo()),
                                        String.valueOf(lanctoBean.getComplementarCodigo()),
                                        String.valueOf(lanctoBean.getComplementarEstacao().getCodigo()));
                        		lanctoBean = lanctoOrigem;
                        	}while (lanctoOrigem != null
                        			&& lanctoOrigem.getComplementarCodigo() != null
                        			&& lanctoOrigem.getComplementarEstacao() != null);
							
                        }catch (ThreadDaoException e) {
                            throw new Exception("Não foi possível buscar o lançamento de origem da transferência de pagamento.\n"+e.getMessage());
                        }
                        return lanctoOrigem;
                    }
                    else{
                        return null;
                    }
                }
            }
            else{
                return null;
            }
        }
    }
	
}
