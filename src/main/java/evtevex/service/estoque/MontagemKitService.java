/*
 * Records a kit assembly: saves the header, then for each assembled material writes its material
 * row, an incoming stock entry valued from the consumed inputs, and one outgoing stock entry per
 * consumed input, linking every entry to the assembly. Valuation follows
 * ParametrosGerais.getPerguntarValorEstoque: "P" and "U" walk origin entries from the PEPS and
 * UEPS services, "C" takes the current CMC unit value, and "N" adds nothing. get(codigo) and
 * pesquisaVO both use Variaveis.filialPadrao as the branch.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.LancamentoEstoqueCmcBean;
import evtevex.model.bean.estoque.LancamentoEstoquePepsBean;
import evtevex.model.bean.estoque.LancamentoEstoqueUepsBean;
import evtevex.model.bean.estoque.MontagemKitBean;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.bean.estoque.MontagemKitLanctoEstoqueBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.dao.estoque.MontagemKitDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MontagemKitVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class MontagemKitService extends AbstractThreadService {

	/**
	 * Scale for the unit value division; running totals use the literal scale 4 instead.
	 */
	private final int CASAS_MAIOR = 4;
	/**
	 * The rounding mode is read from the general parameters once, when each service instance is
	 * created.
	 */
	private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
	
	public MontagemKitService() {
		dao = new MontagemKitDao();
	}

	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Falls back to the default branch held in Variaveis.
		return get(Variaveis.filialPadrao, codigo);
	}

	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return ((MontagemKitDao) dao).getBean(filial, codigo);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

		// A null bean is ignored without error.
		if (bean != null) {

			ArrayList<MontagemKitMaterialBean> materiais = ((MontagemKitBean) bean).getMateriais();
			
			// For an empty kit a warning is shown and the method returns before anything is saved,
			// so the caller gets no exception.
			if (materiais == null || materiais.size() <= 0) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Não há materiais no kit.", Funcoes.MENSAGEM_AVISO);
				return;
			}

			((MontagemKitBean) bean).setCodigo((Integer) codigo);
			// codigo must be an Integer or null, or the cast just before throws
			// ClassCastException; the header is saved before any child so later rows refer to an
			// assembly already written.
			dao.insert(bean, filialPadrao);

			Iterator<MontagemKitMaterialBean> it = materiais.iterator();

			while (it.hasNext()) {

				MontagemKitMaterialBean material = it.next();

				// Each assembled material is tied to this assembly through bean.toVO() before it
				// is inserted.
				material.setMontagemKit((MontagemKitVO) bean.toVO());

				new MontagemKitMaterialService().insert(material, null, filialPadrao, filiais);

				/**
				 * Cria o lançamento baseado no material montado
				 */
				LancamentoEstoqueBean beanLancto = new LancamentoEstoqueBean();
				// Incoming entry for the assembled material, placed in its destination cell with
				// the assembled quantity; tipo "E" here contrasts with "S" on the consumed entries
				// below, both with origin "K".
				beanLancto.setCelulaEstoque(material.getCelulaDestino());
				beanLancto.setDataConciliacao(new Date());
				beanLancto.setDataHora(new Date());
				beanLancto.setFilial(((MontagemKitBean) bean).getFilial());
				beanLancto.setMaterial(material.getMaterial());
				beanLancto.setQuantidade(material.getQuantidade());
				beanLancto.setSituacao("O");
				beanLancto.setTipo("E");
				beanLancto.setTipoOrigem("K");
				beanLancto.setUsuario(((MontagemKitBean) bean).getUsuario());
				beanLancto.setUsuarioConciliacao(((MontagemKitBean) bean).getUsuario());

				// Running cost of all consumed inputs of this assembled material, kept at scale 4.
				BigDecimal valorTotalAux = new BigDecimal("0").setScale(4, ROUND);

				Iterator<MontagemKitConsumidoBean> itCons = material.getMateriaisConsumidos().iterator();

				while (itCons.hasNext()) {

					MontagemKitConsumidoBean materialCon = itCons.next();

					// The parameter is re-read for each input; any value other than "P", "U" or
					// "C" leaves the total unchanged.
					if (!ParametrosGerais.getPerguntarValorEstoque().equals("N")) {
						if (ParametrosGerais.getPerguntarValorEstoque().equals("P")) {
							ArrayList<LancamentoEstoquePepsBean> lancamentos = new LancamentoEstoquePepsService().getLancamentosOrigem(filialPadrao,
									materialCon.getQuantidade(), materialCon.getMaterialConsumido().getCodigo().toString());
							if (lancamentos != null) {
								double auxqtde = materialCon.getQuantidade();
								// Takes from each origin entry the smaller of its remaining
								// balance and what is still needed; e.g. consuming 5 from balances
								// 3 and 4 at unit 2.00 and 2.50 adds 6.0000 then 5.0000, total
								// 11.0000, and if entries run out first the shortfall adds
								// nothing.
								for (int i = 0; i < lancamentos.size() && auxqtde > 0; i++) {
									Double qtde = auxqtde > lancamentos.get(i).getSaldoRestante().doubleValue() ? lancamentos.get(i).getSaldoRestante()
											.doubleValue() : auxqtde;
									auxqtde -= qtde;
									BigDecimal valorUnitario = new BigDecimal(lancamentos.get(i).getValorUnitario().toString()).setScale(4, ROUND);
									BigDecimal quantidade = new BigDecimal(qtde.toString()).setScale(4, ROUND);
									valorTotalAux = valorTotalAux.add(valorUnitario.multiply(quantidade).setScale(4, ROUND));
								}
							}
						} else if (ParametrosGerais.getPerguntarValorEstoque().equals("U")) {
							ArrayList<LancamentoEstoqueUepsBean> lancamentos = new LancamentoEstoqueUepsService().getLancamentosOrigem(filialPadrao,
									materialCon.getQuantidade(), materialCon.getMaterialConsumido().getCodigo().toString());
							if (lancamentos != null) {
								double auxqtde = materialCon.getQuantidade();
								// Same walk as the "P" branch, over the origin entries returned by
								// the UEPS service.
								for (int i = 0; i < lancamentos.size() && auxqtde > 0; i++) {
									Double qtde = auxqtde > lancamentos.get(i).getSaldoRestante().doubleValue() ? lancamentos.get(i).getSaldoRestante()
											.doubleValue() : auxqtde;
									auxqtde -= qtde;
									BigDecimal valorUnitario = new BigDecimal(lancamentos.get(i).getValorUnitario().toString()).setScale(4, ROUND);
									BigDecimal quantidade = new BigDecimal(qtde.toString()).setScale(4, ROUND);
									valorTotalAux = valorTotalAux.add(valorUnitario.multiply(quantidade).setScale(4, ROUND));
								}
							}
						} else if (ParametrosGerais.getPerguntarValorEstoque().equals("C")) {
							LancamentoEstoqueCmcBean lancamento = new LancamentoEstoqueCmcService().getCmcAtual(filialPadrao, materialCon
									.getMaterialConsumido().getCodigo().toString());
							// With no current CMC entry the input contributes nothing to the
							// total.
							if (lancamento != null) {
								BigDecimal valorUnitario = new BigDecimal(lancamento.getValorUnitario().toString()).setScale(4, ROUND);
								BigDecimal quantidade = new BigDecimal(materialCon.getQuantidade().toString()).setScale(4, ROUND);
								valorTotalAux = valorTotalAux.add(valorUnitario.multiply(quantidade).setScale(4, ROUND));
							}
						}
					}

				}

				// The total cost is spread over the assembled quantity. This is zero when valuation
				// is off or no origin entry was found.
				BigDecimal qtdeMontada = new BigDecimal(material.getQuantidade().toString());
				// E.g. a total of 11.0000 over 2 assembled units gives 5.5000 at CASAS_MAIOR
				// scale; a zero or negative quantity stores the total undivided, avoiding division
				// by zero.
				beanLancto.setValorUnitario(qtdeMontada.signum() > 0 ? valorTotalAux.divide(qtdeMontada, CASAS_MAIOR, ROUND).doubleValue()
						: valorTotalAux.doubleValue());

				// The entry is saved before the link row below is built from beanLancto.toVO().
				new LancamentoEstoqueService().gravaAutoCopiaSemCommit(beanLancto, 0, filialPadrao, true, null);

				material.getCelulaDestino();

				material.getMaterial();

				// Link row tying the incoming entry to this assembly.
				MontagemKitLanctoEstoqueBean montagemLancto = new MontagemKitLanctoEstoqueBean();
				montagemLancto.setFilial(((MontagemKitBean) bean).getFilial());
				montagemLancto.setLancamentoEstoque((LancamentoEstoqueVO) beanLancto.toVO());
				montagemLancto.setMontagemKit((MontagemKitVO) bean.toVO());
				new MontagemKitLanctoEstoqueService().insert(montagemLancto, null, filialPadrao, filiais);

				ArrayList<LancamentoEstoqueBean> listaLancamentos = new ArrayList<LancamentoEstoqueBean>();
				
				// A fresh iterator walks the consumed inputs a second time, now to persist them,
				// after the incoming entry has been valued.
				itCons = material.getMateriaisConsumidos().iterator();

				while (itCons.hasNext()) {

					MontagemKitConsumidoBean materialCon = itCons.next();

					materialCon.setMontagemKit((MontagemKitVO) bean.toVO());
					// Each consumed item is tied to this assembly through bean.toVO() before it is
					// inserted.
					new MontagemKitConsumidoService().insert(materialCon, null, filialPadrao, filiais);

					LancamentoEstoqueBean beanLanctoCons = new LancamentoEstoqueBean();
					// Outgoing entries draw from the assembled material's origin cell, with the
					// consumed material and its quantity; no unit value is set on them.
					beanLanctoCons.setCelulaEstoque(material.getCelulaOrigem());
					beanLanctoCons.setDataConciliacao(new Date());
					beanLanctoCons.setDataHora(new Date());
					beanLanctoCons.setFilial(((MontagemKitBean) bean).getFilial());
					beanLanctoCons.setMaterial(materialCon.getMaterialConsumido());
					beanLanctoCons.setQuantidade(materialCon.getQuantidade());
					beanLanctoCons.setSituacao("O");
					beanLanctoCons.setTipo("S");
					beanLanctoCons.setTipoOrigem("K");
					beanLanctoCons.setUsuario(((MontagemKitBean) bean).getUsuario());
					beanLanctoCons.setUsuarioConciliacao(((MontagemKitBean) bean).getUsuario());

					new LancamentoEstoqueService().gravaAutoCopiaSemCommit(beanLanctoCons, 0, filialPadrao, true, null);
					
					listaLancamentos.add(beanLanctoCons);

					// Each outgoing entry gets its own link row to the assembly.
					montagemLancto = new MontagemKitLanctoEstoqueBean();
					montagemLancto.setFilial(((MontagemKitBean) bean).getFilial());
					montagemLancto.setLancamentoEstoque((LancamentoEstoqueVO) beanLanctoCons.toVO());
					montagemLancto.setMontagemKit((MontagemKitVO) bean.toVO());
					new MontagemKitLanctoEstoqueService().insert(montagemLancto, null, filialPadrao, filiais);

				}

			}
		}

	}

	@SuppressWarnings("rawtypes")
	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Set load(String where) throws Exception {
		MontagemKitDao dao = (MontagemKitDao) this.dao;
		return dao.load(MontagemKitBean.class, where);
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	@Deprecated
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		// Search form over the kit assemblies, listing code, date/time, user and observation.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("datahora", "Data/hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 100);
		tela.adicionaCampo("usuario", "Usuário", 0, "", 2, 70);
		tela.adicionaCampo("observacao", "Observação", 0, "", 3, 0);
		tela.setFiltroInicial("codigo", 2);

		StringBuilder filtro = new StringBuilder();
		// Restricts results to the default branch by writing its value into the fil_codigo filter.
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		tela.setFiltro(filtro.toString());
		tela.setColunaOrdenacao("Código");
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		// Returns the record selected in the form after it is shown.
		return tela.getRegistroSelecionado();
	}

	@Deprecated
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

}
