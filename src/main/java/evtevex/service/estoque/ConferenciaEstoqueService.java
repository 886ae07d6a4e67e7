/*
 * Records a stock count. insert first writes the count header. Then, for each material line, it
 * writes the line, builds a stock movement for the difference between the new and current
 * quantity, saves that movement through LancamentoEstoqueService, and writes a link row tying the
 * count to the movement. Prices are computed in BigDecimal at a fixed scale with a rounding mode
 * read from the general parameters. Every other override does nothing or returns null.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueLanctoEstoqueBean;
import evtevex.model.bean.estoque.ConferenciaEstoqueMaterialBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.dao.estoque.ConferenciaEstoqueDao;
import evtevex.model.dao.estoque.ConferenciaEstoqueMaterialDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.estoque.ConferenciaEstoqueVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.service.AbstractThreadService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

public class ConferenciaEstoqueService extends AbstractThreadService {
	/**
	 * Scale, in decimal places, used for the unit price, the quantity and the total in insert.
	 */
	private final int CASAS_MAIOR=4;
	/**
	 * Read once, when each service instance is created.
	 */
	private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

	public ConferenciaEstoqueService() {
		dao = new ConferenciaEstoqueDao();

	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception {
	}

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
	public void insert(AbstractThreadBean bean, Object id, String filialPadrao, String pathAutocopiaArrayFilialOrigem) throws Exception {
		// A null bean writes nothing.
		if (bean == null)
			return;

		ConferenciaEstoqueBean beanConf = (ConferenciaEstoqueBean) bean;
		// id must be an Integer, or the cast throws ClassCastException. The code set here is
		// carried by every toVO() call made below.
		beanConf.setCodigo((Integer) id);

		// The header is written before its lines, movements and links, all of which reference it.
		dao.insert(beanConf,filialPadrao);

		// The helpers are created once and reused for every material in the loop.
		ConferenciaEstoqueMaterialDao materialDao = new ConferenciaEstoqueMaterialDao();
		LancamentoEstoqueService serviceLancto = new LancamentoEstoqueService();
		ConferenciaEstoqueLanctoEstoqueService serviceConferenciaLancto = new ConferenciaEstoqueLanctoEstoqueService();

		for (int i = 0; i < beanConf.getMateriais().size(); i++) {
			ConferenciaEstoqueMaterialBean material = beanConf.getMateriais().get(i);
			// Links the line to its header before it is inserted.
			material.setConferenciaEstoque((ConferenciaEstoqueVO) beanConf.toVO());
			materialDao.insert(material, filialPadrao);
			
			LancamentoEstoqueBean lanctoBean = new LancamentoEstoqueBean();
			FilialVO filial = new FilialVO();
			// The movement's branch comes from the global Variaveis.filialPadrao, not the
			// filialPadrao parameter. It must be a numeric string, or parseInt throws
			// NumberFormatException.
			filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
			lanctoBean.setFilial(filial);
			lanctoBean.setCelulaEstoque(beanConf.getCelulaEstoque());
			// Both the conciliation date and the movement date are the count's date.
			lanctoBean.setDataConciliacao(beanConf.getDataHora());
			lanctoBean.setDataHora(beanConf.getDataHora());
			lanctoBean.setMaterial(material.getMaterial());
			lanctoBean.setAnaliseCritica(material.getMaterial().getAnaliseCritica());
			// New minus current quantity decides the direction. With new 7 and current 10, qtde is
			// -3, giving type "S" and quantity 3. With new 12 and current 10, it is 2, giving type
			// "E" and quantity 2. A zero difference gives "E" with quantity 0.
			Double qtde = material.getQuantidadeNova() - material.getQuantidadeAtual();
			if (qtde < 0)
				lanctoBean.setTipo("S");
			else
				lanctoBean.setTipo("E");
			lanctoBean.setQuantidade(qtde < 0 ? qtde * -1 : qtde);
			lanctoBean.setSituacao("O");
			lanctoBean.setTipoOrigem("O");
			// The count's user is recorded both as the movement's user and as its conciliating
			// user.
			lanctoBean.setUsuario(beanConf.getUsuario());
			lanctoBean.setUsuarioConciliacao(beanConf.getUsuario());
			// With no unit price, neither the unit price nor the total is set on the movement.
			BigDecimal valorTotal = BigDecimal.ZERO;
			if (material.getValorUnitario() != null) {
				lanctoBean.setValorUnitario(material.getValorUnitario());
				// Going through strings builds each BigDecimal from the double's printed value.
				// For example, unit price 2.5 times quantity 3 is 2.5000 × 3.0000 = 7.50000000.
				valorTotal = new BigDecimal(material.getValorUnitario() + "").setScale(CASAS_MAIOR, ROUND).multiply(new BigDecimal(lanctoBean.getQuantidade() + "").setScale(CASAS_MAIOR, ROUND));
				// The product of two scale-4 values has scale 8, so it is brought back to 4 with
				// the same rounding. In the example, 7.50000000 becomes 7.5000, stored as 7.5.
				valorTotal = valorTotal.setScale(CASAS_MAIOR, ROUND);
				lanctoBean.setValorTotal(valorTotal.doubleValue());
			}
			// The movement is saved with id 0 and the caller's branch, before the link below is
			// built from it.
			serviceLancto.gravaAutoCopiaSemCommit(lanctoBean, 0, filialPadrao, true, null);
			
			// One link row is written per material, joining the count to the movement just saved.
			ConferenciaEstoqueLanctoEstoqueBean conferenciaLanctoBean = new ConferenciaEstoqueLanctoEstoqueBean();
			conferenciaLanctoBean.setConferenciaEstoque((ConferenciaEstoqueVO) beanConf.toVO());
			// The link's branch comes from the material line, while the movement's branch came
			// from the global setting.
			conferenciaLanctoBean.setFilial(material.getFilial());
			conferenciaLanctoBean.setLancamentoEstoque((LancamentoEstoqueVO) lanctoBean.toVO());
			serviceConferenciaLancto.insert(conferenciaLanctoBean, null, filialPadrao, pathAutocopiaArrayFilialOrigem);
		}
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set load(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	@Deprecated
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO vo, String titulo, boolean modoPesquisa) {
		return null;
	}

	@Override
	@Deprecated
	public void update(AbstractThreadBean bean, Object id, String filial, String pathAutocopiaArrayFilialOrigem) throws Exception {
	}
}
