/*
 * Applies installment plans for receivable/payable titles. Insert marks the original title
 * settled, then writes each installment and a link record. Update rewrites the original and
 * handles each installment by its remover/alterar/inserir flags. Delete reopens the original and
 * cancels every installment. Each writes the original before the installments and calls
 * Conexao.arquivaSQL() once after the loop. The inherited four-argument write methods are empty
 * and the inherited loaders return null, so callers must use the three-argument forms. A null
 * original, or a null or empty installment set, only shows a message and returns without writing.
 */
package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.ParcelamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.financeiro.ParcelamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class ParcelamentoService extends AbstractThreadService  {
	
	public ParcelamentoService(){
		// The casts to ParcelamentoDao below hold only because this field keeps this type.
		dao = new ParcelamentoDao();
	}
	
	/**
	 * Empty body: a caller that reaches this four-argument form through the base type writes
	 * nothing.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao,String filiais) throws Exception {
		
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// The filial comes from the global Variaveis.filialPadrao, so the same codigo can yield a
		// different bean when that value changes; get(filial, codigo) lets the caller choose it.
		return ((ParcelamentoDao)dao).getBean(Variaveis.filialPadrao, codigo);
	}

	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return ((ParcelamentoDao)dao).getBean(filial, codigo);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/**
	 * Insere um parcelamento completo, atualizando também o titulo original. No sistema,
	 * para a inserçao de um parcelamento deve ser usado essa assinatura.
	 * */
	@SuppressWarnings("unchecked")
	public void insert(AbstractThreadBean bean, String filial, String filiais) throws Exception {
		ReceberPagarBean originalBean = null, aux;
		Set<ReceberPagarBean> parcelasSet = null;
		
		// A wrong bean type throws, unlike the missing-data cases below, which only show a message
		// and return.
		if(!(bean instanceof ParcelamentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		// recupera o objeto do titulo original a ser parcelado.
		originalBean = ((ParcelamentoBean)bean).getTituloOriginal();
		if(originalBean == null){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há título Original.",null);
			return;
		}
		// recupera as parcelas do parcelamento.
		parcelasSet = ((ParcelamentoBean)bean).getParcelas();
		if(parcelasSet != null){
			// An empty set is rejected before the original is touched, so the title stays
			// unchanged.
			if(parcelasSet.size() <= 0){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há Parcelas.",null);
				return;
			}
			
			//coloca o titulo original como líquidado.
			originalBean.setSituacao("L");
			originalBean.setObservacao(originalBean.getObservacao()==null?"":originalBean.getObservacao()+" - Título Parcelado.");
			originalBean.setOrigem("R");
			// The bean returned here replaces originalBean, and its filial and VO become the
			// origin of every link record created in the loop.
			originalBean = (ReceberPagarBean)(new ReceberPagarService()).updateComRetorno(originalBean, originalBean.getCodigo(), filial, filiais, true);
			//percorre a lista de parcelas para inserí-las:
			Iterator<ReceberPagarBean> it = parcelasSet.iterator();
			while(it.hasNext()){
				// Installments flagged remover are skipped entirely: no write and no link record.
				aux = it.next();
				
				// vai pras próximas, essa tá fora do parcelamento.
				if(aux.isRemover())
					continue;
				
				// Each installment that is written is stamped with the current time first.
				aux.setDataHora(new Date());
				//grava a parcela: UPDATE se já tem código, INSERT se é nova
				if(aux.getCodigo() != null)
					(new ReceberPagarService()).gravaAutoCopiaSemCommit(aux, UPDATE, filial, filiais);
				else 
					(new ReceberPagarService()).gravaAutoCopiaSemCommit(aux, INSERT, filial, filiais);
				
				
				//cria e insere o registro do parcelamento.
				ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
				// Each written installment gets one link record of type "R", from the original
				// (origin) to the installment (destination); for example, three installments with
				// one flagged remover give two link records.
				recPagRP.setFilialOrigem(originalBean.getFilial());
				recPagRP.setReceberPagarOrigem((ReceberPagarVO)originalBean.toVO());
				recPagRP.setFilialDestino(aux.getFilial());
				recPagRP.setReceberPagarDestino((ReceberPagarVO)aux.toVO());
				recPagRP.setTipo("R");
				dao.insert(recPagRP, filial);
			}
			// Reached only when installments were processed; the early-return paths never call it.
			Conexao.arquivaSQL();
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há Parcelas.",null);
		}
	}

	public boolean isParcela(String filialParcela, String codigoParcela) throws SQLException{
		return ((ParcelamentoDao)dao).isParcela(filialParcela, codigoParcela);
	}
	
	public Integer getCodigoTituloOriginal(String filialParcela, String codigoParcela) throws SQLException{
		return ((ParcelamentoDao)dao).getCodigoTituloOriginal(filialParcela, codigoParcela);
	}
	
	public Set getParcelas(String filialTituloOriginal, String codigoTituloOriginal) throws Exception{
		return ((ParcelamentoDao)dao).getParcelas(filialTituloOriginal, codigoTituloOriginal);
	}
	
	/**
	 * The inherited loaders and pesquisaVO return null without querying; reads go through get,
	 * getParcelas, isParcela and getCodigoTituloOriginal.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Empty: this form changes nothing.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	/**
	 * Atualiza um parcelamento completo, inclusive o titulo original. No sistema,
	 * para alterar/inserir/remover o parcelamento deve ser usado essa assinatura.
	 * */
	public void update(AbstractThreadBean bean, String filial, String filiais) throws Exception {
		ReceberPagarBean originalBean = null, aux;
		Set<ReceberPagarBean> parcelasSet = null;
		
		if(!(bean instanceof ParcelamentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		// recupera o objeto do titulo original a ser parcelado.
		originalBean = ((ParcelamentoBean)bean).getTituloOriginal();
		if(originalBean == null){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há título Original.",null);
			return;
		}
		// recupera as parcelas do parcelamento.
		parcelasSet = ((ParcelamentoBean)bean).getParcelas();
		if(parcelasSet != null){
			if(parcelasSet.size() <= 0){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há Parcelas.",null);
				return;
			}
			// Unlike insert, the original's situation and observation are left as given; the
			// returned bean supplies the origin of any new link record.
			originalBean = (ReceberPagarBean)(new ReceberPagarService()).updateComRetorno(originalBean, originalBean.getCodigo(), filial, filiais, true);

			//percorre a lista de parcelas para atualizá-las:
			Iterator<ReceberPagarBean> it = parcelasSet.iterator();
			while(it.hasNext()){
				aux = it.next();
				// The time is set before the flag checks, so skipped installments are also stamped
				// in memory, though they are not written.
				aux.setDataHora(new Date());
				// Flag cases: remover with inserir is skipped; remover alone cancels; alterar
				// without inserir updates; inserir, with or without alterar, inserts and links; no
				// flags does nothing. For example, alterar=true with inserir=true fails the first
				// test and falls into the insert branch.
				if(aux.isRemover()){
					if(aux.isInserir())
						continue;
					
					// parcela removida é cancelada
					aux.setSituacao("C");
					// The parentheses make the note append to an existing observation, or become
					// the whole text when the observation is null.
					aux.setObservacao((aux.getObservacao()==null?"":aux.getObservacao())+" - Cancelado por remoção do parcelamento.");
					aux = (ReceberPagarBean)(new ReceberPagarService()).updateComRetorno(aux, aux.getCodigo(), filial, filiais, true);
					
				}
				else {
					// An existing installment is updated in place and gets no new link record;
					// link records are created only on insert.
					if(aux.isAlterar() && !aux.isInserir()){
						aux = (ReceberPagarBean)(new ReceberPagarService()).updateComRetorno(aux, aux.getCodigo(), filial, filiais, true);
					}else if(aux.isAlterar() || aux.isInserir()){
						(new ReceberPagarService()).gravaAutoCopiaSemCommit(aux, INSERT, filial, filiais);
						
						//cria e insere o registro do parcelamento.
						ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
						recPagRP.setFilialOrigem(originalBean.getFilial());
						recPagRP.setReceberPagarOrigem((ReceberPagarVO)originalBean.toVO());
						recPagRP.setFilialDestino(aux.getFilial());
						recPagRP.setReceberPagarDestino((ReceberPagarVO)aux.toVO());
						recPagRP.setTipo("R");
						dao.insert(recPagRP, filial);
					}
				}
			}
			Conexao.arquivaSQL();
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há Parcelas.",null);
		}
		
	}

	/**
	 * Empty: this form inserts nothing.
	 */
	@Override
	@SuppressWarnings("unchecked")
	@Deprecated
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao,String filiais) throws Exception {
		
	}
	
	/**
	 * Desfaz todo um parcelamento, ele cancela cada parcela e seta o titulo original como ativo.
	 * @throws Exception 
	 * */
	public void delete(AbstractThreadBean bean, String filial,String filiais) throws Exception {
		ReceberPagarBean originalBean = null, aux;
		Set<ReceberPagarBean> parcelamentoSet = null;
		
		if(!(bean instanceof ParcelamentoBean)){
			throw new Exception("Tipo recebido é inválido");
		}
		
		// recupera o objeto do titulo original a ser parcelado.
		originalBean = ((ParcelamentoBean)bean).getTituloOriginal();
		if(originalBean == null){
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível desfazer Parcelamento. Não há título Original.",null);
			return;
		}
		parcelamentoSet = ((ParcelamentoBean)bean).getParcelas();
		if(parcelamentoSet != null){
			if(parcelamentoSet.size() <= 0){
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível desfazer Parcelamento. Não há Parcelas.",null);
				return;
			}
			// The original is reopened with situation A and its observation cleared, through plain
			// update rather than updateComRetorno, so no returned state is used.
			originalBean.setSituacao("A");
			originalBean.setObservacao("");
			(new ReceberPagarService()).update(originalBean, originalBean.getCodigo(), filial, filiais);

			//percorre a lista de parcelas para cancelá-las:
			Iterator<ReceberPagarBean> it = parcelamentoSet.iterator();
			// Every installment in the set is cancelled and written with UPDATE, whatever its
			// flags; link records are not touched here.
			while(it.hasNext()){
				aux = it.next();
				
				aux.setSituacao("C");
				aux.setObservacao(aux.getObservacao()==null?"":aux.getObservacao()+" - Parcela cancelada por Canc. do Parcelamento.");
				(new ReceberPagarService()).gravaAutoCopiaSemCommit(aux, UPDATE, filial, filiais);
			}
			Conexao.arquivaSQL();
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),"Não foi possível inserir Parcelamento. Não há Parcelas.",null);
		}
	}

}
