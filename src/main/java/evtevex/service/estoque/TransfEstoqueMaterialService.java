/*
 * Manages TransfEstoqueMaterialBean records by delegating CRUD and queries to
 * TransfEstoqueMaterialDao, and reverses a transferred material through estornar. estornar takes
 * the exit posting and builds compensating entry postings. With a non-empty lot list it creates
 * one posting and one fresh lot per item. Without one it creates a single posting that mirrors the
 * exit. Each new posting is linked to the transfer through the shared
 * TransfEstoqueLanctoEstoqueService. Only after all postings are saved is beanMat stamped with the
 * estorno date and user and saved with UPDATE.
 */
package evtevex.service.estoque;

import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueMaterialBean;
import evtevex.model.dao.estoque.TransfEstoqueMaterialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteLanctoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TransfEstoqueMaterialService extends AbstractThreadService {

	/**
	 * This field is reused for every link that estornar inserts, one per posting it creates.
	 */
	private TransfEstoqueLanctoEstoqueService transfEstoqueLanctoEstoqueService = new TransfEstoqueLanctoEstoqueService();

	/**
	 * Método construtor que instancia a classe DAO associada a esta classe de serviço
	 */
	public TransfEstoqueMaterialService() {

		dao = new TransfEstoqueMaterialDao(); 

	}

	@Override
	public void delete(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception {

		((TransfEstoqueMaterialDao)dao).delete(bean,filialPadrao);

	}

	@Override @Deprecated
	public AbstractThreadBean get(String newCod) throws Exception {

		return null;

	}

	/**
	 * Unlike the deprecated single-code get, this one identifies the record by branch, transfer
	 * and material codes, and the flag decides whether reversed records can be returned.
	 */
	public AbstractThreadBean get(String filial, String transferencia, String material, boolean trazerEstornados) throws Exception {

		return ((TransfEstoqueMaterialDao) dao).getBean(filial, transferencia, material, trazerEstornados);

	}

	@Override @Deprecated
	public AbstractThreadBean getVO(String newCod) throws Exception {

		return null;

	}

	@Override
	public void insert(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception {

		((TransfEstoqueMaterialDao)dao).insert(bean,filialPadrao);

	}

	@Override @Deprecated
	public Set load() throws Exception {

		return null;

	}

	@Override @SuppressWarnings("unchecked")
	public Set load(String where) throws Exception {

		TransfEstoqueMaterialDao dao = (TransfEstoqueMaterialDao)this.dao;

		return dao.load(TransfEstoqueMaterialBean.class,where);

	}

	@Override @Deprecated
	public Set loadVO() throws Exception {

		return null;

	}

	@Override @Deprecated
	public Set loadVO(String where) throws Exception {

		return null;

	}

	@Override @Deprecated
	public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO where,String titulo,boolean cadastro) {

		return null;

	}

	@Override
	public void update(AbstractThreadBean bean, Object newCod, String filialPadrao, String filiais) throws Exception {

		((TransfEstoqueMaterialDao)dao).update(bean,filialPadrao);

	}

	/**
	 * The list holds the materials of one transfer in one branch, and reversed ones are included
	 * only when trazerEstornados is true.
	 */
	public ArrayList<TransfEstoqueMaterialBean> getMateriaisTransferenciaEstoque(String codigoFilial, String codigoTransferencia, boolean trazerEstornados) throws ThreadDaoException {

		return ((TransfEstoqueMaterialDao)dao).getMateriaisTransferenciaEstoque(codigoFilial, codigoTransferencia, trazerEstornados);

	}

	/**
	 * Preconditions are that beanMat has a branch, that lanctoSaida carries cell, branch,
	 * material, quantity and a non-null unit value, and that each list item has its posting,
	 * branch and lot filled. A null toString target anywhere here throws a NullPointerException.
	 */
	public void estornar(TransfEstoqueMaterialBean beanMat, LancamentoEstoqueBean lanctoSaida, Date dataEstorno, UsuarioVO usuarioEstorno,
						 ArrayList<MaterialLoteLanctoEstoqueVO> listaMatLoteLanctoEntrada) throws Exception {

		// A null list and an empty list both take the else branch, which reverses the whole exit
		// quantity in one posting.
		if (listaMatLoteLanctoEntrada != null && listaMatLoteLanctoEntrada.size() > 0) {

			// Each lot item yields its own entry posting, new lot and transfer link, so three
			// items produce three of each.
			for (MaterialLoteLanctoEstoqueVO matLoteLanctoEntrada : listaMatLoteLanctoEntrada) {

				// Localizar o lancamento de estoque de entrada

				LancamentoEstoqueBean lanctoEntradaBean = new LancamentoEstoqueService().get(matLoteLanctoEntrada.getLancamento().getFilial().getCodigo().toString(), matLoteLanctoEntrada.getLancamento().getCodigo().toString());

				// The original entry posting fetched just above supplies only the unit value, and
				// every other field is taken from the exit posting or the estorno arguments.
				LancamentoEstoqueBean novoLanctoBean = new LancamentoEstoqueBean();

				novoLanctoBean.setCelulaEstoque(lanctoSaida.getCelulaEstoque());
				novoLanctoBean.setDataConciliacao(dataEstorno);
				novoLanctoBean.setDataHora(dataEstorno);
				novoLanctoBean.setDataHoraCancelamento(null);
				novoLanctoBean.setFilial(lanctoSaida.getFilial());
				novoLanctoBean.setLancamentoBaixaAutomatica(null);
				novoLanctoBean.setMaterial(lanctoSaida.getMaterial());
				// The quantity is the item's auxiliary quantity, not the exit posting's quantity.
				novoLanctoBean.setQuantidade(matLoteLanctoEntrada.getQuantidadeAuxiliar());
				novoLanctoBean.setSituacao("O");
				novoLanctoBean.setTipo("E");
				novoLanctoBean.setTipoOrigem("X");
				novoLanctoBean.setUsuario(usuarioEstorno);
				novoLanctoBean.setUsuarioCancelamento(null);
				novoLanctoBean.setUsuarioConciliacao(usuarioEstorno);
				novoLanctoBean.setValorUnitario(lanctoEntradaBean.getValorUnitario());

				// Both factors are multiplied as BigDecimal built from their decimal text. For
				// example, 0.1 × 3 gives exactly 0.3 before doubleValue, while double arithmetic
				// would give 0.30000000000000004.
				BigDecimal valorTotal = new BigDecimal(lanctoEntradaBean.getValorUnitario().toString()).multiply(new BigDecimal(matLoteLanctoEntrada.getQuantidadeAuxiliar().toString()));
				novoLanctoBean.setValorTotal(valorTotal.doubleValue());

				// The posting is saved with beanMat's branch, and this save must come before the
				// toVO calls below that place the posting into the lot link and the transfer link.
				new LancamentoEstoqueService().gravaAutoCopiaSemCommit(novoLanctoBean, 0, beanMat.getFilial().getCodigo().toString(), false, null);

				String observacao = matLoteLanctoEntrada.getMaterialLote().getObservacao();

                // When the source lot already has a note, the estorno text is appended after " -
                // ". Otherwise the note becomes the estorno text alone.
                if (!Funcoes.textoVazio(observacao)) {

                    observacao += " - GERADO AUTOMATICAMENTE PELO ESTORNO DE TRANSF. ENTRE ESTOQUES";

                } else {

                    observacao = "GERADO AUTOMATICAMENTE PELO ESTORNO DE TRANSF. ENTRE ESTOQUES";

                }

                // The new lot repeats the source lot's number, lot date, validity and material,
                // takes the reversed quantity, and starts with nothing consumed.
                MaterialLoteBean matLote = new MaterialLoteBean();

                matLote.setAlterar(false);
                matLote.setCodigo(null);
                matLote.setDataHoraCriacao(dataEstorno);
                matLote.setDataHoraRemovido(null);
                matLote.setDataLote(matLoteLanctoEntrada.getMaterialLote().getDataLote());
                matLote.setFilial(matLoteLanctoEntrada.getFilial());
                matLote.setInserir(true);
                matLote.setLote(matLoteLanctoEntrada.getMaterialLote().getLote());
                matLote.setMaterial(matLoteLanctoEntrada.getMaterialLote().getMaterial());
                matLote.setObservacao(observacao);
                matLote.setQuantidade(matLoteLanctoEntrada.getQuantidadeAuxiliar());
                matLote.setQuantidadeConsumida(0.00);
                matLote.setQuantidadeConsumidaOriginal(0.00);
                matLote.setRemovido(false);
                matLote.setUsuarioCriacao(usuarioEstorno);
                matLote.setUsuarioRemocao(null);
				matLote.setValidadeLote(matLoteLanctoEntrada.getMaterialLote().getValidadeLote());

                MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();

                matLoteLanctoEstoque.setFilial(matLoteLanctoEntrada.getFilial());
                matLoteLanctoEstoque.setInserir(true);
                // The link ties the new lot to the posting just saved, with the same auxiliary
                // quantity.
                matLoteLanctoEstoque.setLancamento((LancamentoEstoqueVO)novoLanctoBean.toVO());
                matLoteLanctoEstoque.setQuantidade(matLoteLanctoEntrada.getQuantidadeAuxiliar());
                matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO)matLote.toVO());

                Set<MaterialLoteLanctoEstoqueBean> listaLanctosLote = new HashSet<>();

                listaLanctosLote.add(matLoteLanctoEstoque);

                // The lot carries its one-element link set, so the MaterialLoteService save
                // handles the lot and the link together. That save uses lanctoSaida's branch, not
                // beanMat's.
                matLote.setLancamentosEstoque(listaLanctosLote);

                new MaterialLoteService().gravaAutoCopiaSemCommit(matLote, INSERT, lanctoSaida.getFilial().getCodigo().toString(), null);

                // Linking the posting to the transfer records which transfer this entry belongs
                // to.
                TransfEstoqueLanctoEstoqueBean transfEstoqueLanctoEstoqueBean = new TransfEstoqueLanctoEstoqueBean();

                transfEstoqueLanctoEstoqueBean.setFilial(beanMat.getFilial());
                transfEstoqueLanctoEstoqueBean.setLancamentoEstoque((LancamentoEstoqueVO)novoLanctoBean.toVO());
                transfEstoqueLanctoEstoqueBean.setTransfEstoque(beanMat.getTransfEstoque());

                transfEstoqueLanctoEstoqueService.insert(transfEstoqueLanctoEstoqueBean, null, beanMat.getFilial().getCodigo().toString(), null);

			}

		} else {

			// This branch mirrors the loop body but copies quantity and unit value from the exit
			// posting, and it creates no lot.
			LancamentoEstoqueBean novoLanctoBean = new LancamentoEstoqueBean();

			novoLanctoBean.setCelulaEstoque(lanctoSaida.getCelulaEstoque());
			novoLanctoBean.setDataConciliacao(dataEstorno);
			novoLanctoBean.setDataHora(dataEstorno);
			novoLanctoBean.setDataHoraCancelamento(null);
			novoLanctoBean.setFilial(lanctoSaida.getFilial());
			novoLanctoBean.setLancamentoBaixaAutomatica(null);
			novoLanctoBean.setMaterial(lanctoSaida.getMaterial());
			novoLanctoBean.setQuantidade(lanctoSaida.getQuantidade());
			novoLanctoBean.setSituacao("O");
			novoLanctoBean.setTipo("E");
			novoLanctoBean.setTipoOrigem("X");
			novoLanctoBean.setUsuario(usuarioEstorno);
			novoLanctoBean.setUsuarioCancelamento(null);
			novoLanctoBean.setUsuarioConciliacao(usuarioEstorno);
			novoLanctoBean.setValorUnitario(lanctoSaida.getValorUnitario());

			// The total is computed the same way, so an exit of 4 at 2.5 gives an entry valued
			// 10.0.
			BigDecimal valorTotal = new BigDecimal(lanctoSaida.getValorUnitario().toString()).multiply(new BigDecimal(lanctoSaida.getQuantidade().toString()));
			novoLanctoBean.setValorTotal(valorTotal.doubleValue());

			new LancamentoEstoqueService().gravaAutoCopiaSemCommit(novoLanctoBean, 0, beanMat.getFilial().getCodigo().toString(), false, null);

			TransfEstoqueLanctoEstoqueBean transfEstoqueLanctoEstoqueBean = new TransfEstoqueLanctoEstoqueBean();

			transfEstoqueLanctoEstoqueBean.setFilial(beanMat.getFilial());
			transfEstoqueLanctoEstoqueBean.setLancamentoEstoque((LancamentoEstoqueVO)novoLanctoBean.toVO());
			transfEstoqueLanctoEstoqueBean.setTransfEstoque(beanMat.getTransfEstoque());

			transfEstoqueLanctoEstoqueService.insert(transfEstoqueLanctoEstoqueBean, null, beanMat.getFilial().getCodigo().toString(), null);

		}

		// The stamp is applied once per call, after every compensating posting has been saved in
		// either branch.
		beanMat.setDataEstorno(dataEstorno);
		beanMat.setUsuarioEstorno(usuarioEstorno);

		// A separate service instance saves beanMat with UPDATE under its own branch code.
		new TransfEstoqueMaterialService().gravaAutoCopiaSemCommit(beanMat, UPDATE, beanMat.getFilial().getCodigo().toString(), null);

	}

}
