/*
 * Saves, updates and soft-deletes purchase orders with their items, installments, stock entries
 * and material lots, and opens search dialogs that return the code of a chosen order. insert
 * writes the order row through PedidoDao, then its installments, then each item through
 * PedidoMaterialService. That item call returns a stock entry, and new lots of the item's material
 * are linked to it before the material is saved. update and delete first reload the stored items,
 * remove them and, when the stock-movement parameter is "P", cancel the matching stock entries and
 * their lots. update then re-inserts the bean's items unless the order has an exclusion date,
 * while delete marks the order as excluded. The five search methods share one SQL body and differ
 * in their filters and column keys.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoBean;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoMaterialBean;
import evtevex.model.bean.estoque.PedidoParcelaBean;
import evtevex.model.dao.estoque.PedidoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.LancamentoEstoqueVO;
import evtevex.model.vo.estoque.MaterialLoteVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * The inherited dao is cast to PedidoDao in most methods, so it must stay a PedidoDao for those
 * casts to hold.
 */
public class PedidoService extends AbstractThreadService {
	/**
	 * These shared instances are used by update; delete declares local ones with the same names
	 * that shadow them.
	 */
	private LancamentoEstoqueService serviceLanctoEstoque = new LancamentoEstoqueService();
	private MaterialLoteService serviceMaterialLote = new MaterialLoteService();

	public PedidoService() {
		// Replaces the inherited dao so the casts to PedidoDao elsewhere in the class succeed.
		dao = new PedidoDao();
	}

	/**
	 * Soft-deletes the order: items are removed, linked stock entries are cancelled, and the order
	 * row is updated with exclusion date and user instead of being removed. The codigo argument is
	 * not read.
	 */
	@Override
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {
			PedidoBean pedBean = (PedidoBean) bean;

			PedidoMaterialService servicePedidoMaterial = new PedidoMaterialService();
			// Items are loaded from the database by filialPadrao and the order code rather than
			// taken from the bean, so the stored items are the ones deleted.
			ArrayList<PedidoMaterialBean> listaMateriaisPedido = servicePedidoMaterial.getMateriaisPedido(filialPadrao, pedBean.getCodigo().toString());
			if (listaMateriaisPedido != null) {

				ArrayList<PedidoLanctoEstoqueBean> lanctos = null;
				// Stock entries are fetched only when the movement type is "P" (compared ignoring
				// case); otherwise lanctos stays null and only the items are deleted.
				if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P") && bean != null) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("fil_codigo", ((PedidoBean) bean).getFilial().getCodigo());
					chaves.put("ped_codigo", ((PedidoBean) bean).getCodigo());
					lanctos = new PedidoLanctoEstoqueService().getBeans(chaves);
				}

				// One timestamp and one user serve every cancellation in this call, so all entries
				// cancelled together share the same cancel time, which is also handed to the lot
				// removal.
				Date dataCancelamento = new Date();

				UsuarioVO usuarioVO = new UsuarioVO();
				usuarioVO.setFilial(((PedidoBean) bean).getFilial());
				usuarioVO.setCodigo(Variaveis.login);

				LancamentoEstoqueService serviceLanctoEstoque = new LancamentoEstoqueService();
				MaterialLoteService serviceMaterialLote = new MaterialLoteService();
				// Each stored item is compared with every linked entry, so 3 items and 6 entries
				// make 18 comparisons; an entry is cancelled whenever its material code equals the
				// item's.
				for (int i = 0; i < listaMateriaisPedido.size(); i++) {
					PedidoMaterialBean pedidoMaterial = listaMateriaisPedido.get(i);
					pedidoMaterial.setPedido(pedBean);
					servicePedidoMaterial.delete(pedidoMaterial, null, filialPadrao, filiais);

					if (lanctos != null) {
						PedidoLanctoEstoqueBean auxPedidoLancto;
						for (int j = 0; j < lanctos.size(); j++) {
							auxPedidoLancto = lanctos.get(j);
							// Codes are compared through intValue because == on two Integer
							// objects compares references, which fails for equal values outside
							// the small cached range. Null entries in the list are skipped.
							if (auxPedidoLancto != null && auxPedidoLancto.getLancamentoEstoque().getMaterial().getCodigo().intValue() == pedidoMaterial.getMaterial().getCodigo().intValue()) {
								// The entry is reloaded by its filial and code from the link, so
								// the cancel fields are set on the stored record.
								LancamentoEstoqueBean lanctoBean = serviceLanctoEstoque.get(auxPedidoLancto.getFilial().getCodigo().toString(), auxPedidoLancto.getLancamentoEstoque().getCodigo().toString());
								if (lanctoBean != null) {
									lanctoBean.setDataHoraCancelamento(dataCancelamento);
									lanctoBean.setUsuarioCancelamento(usuarioVO);

									// The cancelled entry is saved before its lots are removed,
									// and the lot removal gets the same dataCancelamento.
									serviceLanctoEstoque.gravaAutoCopiaSemCommit(lanctoBean, 1, filialPadrao, true, null);

									// Remove o lote do lanctoestoque removido
									serviceMaterialLote.removerLoteLancamentoEstoque(lanctoBean.getFilial().getCodigo().toString(), lanctoBean.getCodigo().toString(), dataCancelamento);
								}
							}
						}
					}

				}
			}

			// The order row is kept and only marked excluded, with the current time and the
			// logged-in user code; this runs even when no stored items were found.
			pedBean.setDataExclusao(new Date());
			UsuarioVO usuario = new UsuarioVO();
			usuario.setCodigo(Variaveis.login);
			pedBean.setUsuarioExclusao(usuario);
			((PedidoDao) dao).update(bean, filialPadrao);

			// Walks the same list loaded from the database and calls alteraCodigoPED with each
			// item material's filial and code, after the order row has been updated.
			for (PedidoMaterialBean pedidoMaterialBean : listaMateriaisPedido) {
				MaterialService materialService = new MaterialService();

				materialService.alteraCodigoPED(pedidoMaterialBean.getMaterial().getFilial().getCodigo(), pedidoMaterialBean.getMaterial().getCodigo());
			}
		}
	}

	/**
	 * Looks the order up under Variaveis.filialPadrao, not under a filial given by the caller.
	 */
	@Override
	public AbstractThreadBean get(String codigo) throws Exception {

		return ((PedidoDao) dao).getBean(Variaveis.filialPadrao, codigo);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {

		return ((PedidoDao) dao).getVO(Variaveis.filialPadrao, codigo);
	}

	/**
	 * codigo must be an Integer because of the cast. It is put on the bean before the DAO insert,
	 * so the installments and items written afterwards refer to this code.
	 */
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {
			PedidoBean pedBean = (PedidoBean) bean;
			pedBean.setCodigo((Integer) codigo);

			((PedidoDao) dao).insert(pedBean, filialPadrao);

			// Each installment gets the order as a VO and is inserted under the order's own filial
			// code, not under filialPadrao.
			if (pedBean.getParcelas() != null) {
				PedidoParcelaService parcelaService = new PedidoParcelaService();
				for (int i = 0; i < pedBean.getParcelas().size(); i++) {
					PedidoParcelaBean parcela = pedBean.getParcelas().get(i);
					parcela.setPedido((PedidoVO) pedBean.toVO());
					parcelaService.insert(parcela, null, String.valueOf(pedBean.getFilial().getCodigo()), null);
				}
			}

			MaterialService serviceMaterial = new MaterialService();
			PedidoMaterialService servicePedidoMaterial = new PedidoMaterialService();

			// Freight is spread per unit across all items: freight 30.00 over items of 4 and 6
			// units gives 30 / 10 = 3.00 per unit for each item insert. Freight of zero or less is
			// passed unchanged, and positive freight over a total quantity of 0.0 divides to
			// Infinity instead of throwing.
			Double quantidade = 0.00;
			for (PedidoMaterialBean mat : pedBean.getMateriais()) {
				quantidade += mat.getQuantidade();
			}

			Double valorFrete = pedBean.getValorFrete();
			if (valorFrete > 0)
				valorFrete = valorFrete / quantidade;

			for (PedidoMaterialBean pedMaterial : pedBean.getMateriais()) {
				pedMaterial.setPedido(pedBean);

				// Persists the item with the per-unit freight and returns its stock entry, which
				// may be null; lot linking below then does nothing.
				LancamentoEstoqueBean lanctoEstoqueBean = servicePedidoMaterial.insertRetornaLancamento(pedMaterial, null, filialPadrao, filiais, valorFrete);
				LancamentoEstoqueVO lanctoEstoqueVO = lanctoEstoqueBean != null ? (LancamentoEstoqueVO) lanctoEstoqueBean.toVO() : null;

				if (pedMaterial != null && pedMaterial.getMaterial() != null && pedMaterial.getMaterial().getLotes() != null) {
					for (MaterialLoteBean materialLoteAux : pedMaterial.getMaterial().getLotes()) {
						// Only lots without a code, meaning not yet stored, are linked, and only
						// when an entry was produced.
						if (materialLoteAux.getCodigo() == null && lanctoEstoqueVO != null) {
							MaterialLoteLanctoEstoqueBean matLoteLanctoEstoque = new MaterialLoteLanctoEstoqueBean();
							matLoteLanctoEstoque.setFilial(pedMaterial.getFilial());
							matLoteLanctoEstoque.setInserir(true);
							matLoteLanctoEstoque.setLancamento(lanctoEstoqueVO);
							matLoteLanctoEstoque.setMaterialLote((MaterialLoteVO) materialLoteAux.toVO());
							// For an outgoing entry ("S"), the linked quantity is how much
							// consumption changed: consumed 7 against an original 4 gives |7 - 4|
							// = 3. Any other entry type links the lot's full quantity.
							if (lanctoEstoqueVO.getTipo().equalsIgnoreCase("S")) {
								matLoteLanctoEstoque.setQuantidade(Math.abs(materialLoteAux.getQuantidadeConsumida() - materialLoteAux.getQuantidadeConsumidaOriginal()));
							} else {
								matLoteLanctoEstoque.setQuantidade(materialLoteAux.getQuantidade());
							}

							// A fresh set replaces whatever links the lot had, so each new lot
							// ends up linked to exactly this one entry.
							HashSet<MaterialLoteLanctoEstoqueBean> lotes = new HashSet<MaterialLoteLanctoEstoqueBean>();
							lotes.add(matLoteLanctoEstoque);

							materialLoteAux.setLancamentosEstoque(lotes);
						}
					}
				}

				// The material is saved with UPDATE under Variaveis.filialPadrao after its new
				// lots were linked to the entry.
				serviceMaterial.gravaAutoCopiaSemCommit(pedMaterial.getMaterial(), UPDATE, Variaveis.filialPadrao, null);
			}
		}
	}

	/**
	 * The no-argument form returns null; load(String) is the working variant.
	 */
	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	/**
	 * Loads beans: the DAO's loadVO is given PedidoBean.class and the raw where text.
	 */
	@Override
	public Set load(String where) throws Exception {

		return ((PedidoDao) dao).loadVO(PedidoBean.class, where);
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	/**
	 * Same DAO call as load(String), but with PedidoVO.class, so it yields value objects.
	 */
	@Override
	public Set loadVO(String where) throws Exception {

		return ((PedidoDao) dao).loadVO(PedidoVO.class, where);
	}

	/**
	 * Returns null; the two-argument pesquisaVO opens the actual dialog.
	 */
	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Opens the search over every non-excluded order of the current filial and returns the chosen
	 * ped_codigo as text. It returns null when the dialog is not created, nothing is selected or
	 * no record comes back. The vo argument is not read.
	 */
	public String pesquisaVO(Object owner, AbstractThreadVO vo) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando pedidos de compra");

		if (p != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("select distinct ped.ped_codigo ");
			buf.append("      ,ped.ped_datahora ");
			buf.append("      ,ped.ped_dataautorizacao ");
			buf.append("      ,ped.ped_total ");
			buf.append("      ,ent.ent_fantasia ");
			buf.append("      ,ped.ped_observacao ");
			// A correlated subquery gathers each order's material descriptions, sorted and joined
			// with ", ", into one column. The item and material joins repeat the order row once
			// per item, which is why the select uses distinct.
			buf.append("      ,(select array_to_string(array_agg(mataux.mat_descricao), ', ') ");
			buf.append("          from (select mataux.mat_descricao ");
			buf.append("                  from pedidomaterial pmaaux ");
			buf.append("                  join material mataux on pmaaux.fil_codigo = mataux.fil_codigo and pmaaux.mat_codigo = mataux.mat_codigo ");
			buf.append("                 where pmaaux.fil_codigo = pma.fil_codigo ");
			buf.append("                   and pmaaux.ped_codigo = pma.ped_codigo ");
			buf.append("                 order by mataux.mat_descricao) as mataux) as materiais ");
			buf.append("  from pedido ped ");
			buf.append("  left join entidade ent on ped.fil_codigo = ent.fil_codigo and ped.ent_codigo = ent.ent_codigo ");
			buf.append("  join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
			buf.append("  join material mat on pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ped.ped_codigo", "Código", 1, "", 3);
			p.adicionaCampo("ped_datahora", "Data Hora", 4, "", 0);
			p.adicionaCampo("ped_dataautorizacao", "Dt. Autorização", 4, "", 3);
			p.adicionaCampo("ped_total", "Total", 1, "", 3);
			p.adicionaCampo("ent_fantasia", "Fantasia", 0, "", 2);
			p.adicionaCampo("ped_observacao", "Observação", 0, "", 2);
			p.adicionaCampo("mat_descricao", "Materiais", 0, "", 2);

			p.setFiltroInicial("Código", 0);
			// The filial code is concatenated into the filter. An order is hidden if either its
			// exclusion user or its exclusion date is set.
			p.setFiltro(" ped.fil_codigo = " + Variaveis.filialPadrao + " and ped.usr_codexclusao IS NULL and ped.ped_dataexclusao IS NULL ");

			p.setOrdem("ped_codigo");
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				Hashtable result = p.getRegistroSelecionado();
				if (result != null) {
					return String.valueOf(result.get("ped_codigo"));
				}
			}
		}

		return null;
	}

	/**
	 * Same search, further limited to orders with no active invoice, no uncancelled incoming
	 * conference and no linked stock entries. It adds no condition on authorization fields, and
	 * the bean argument is not read.
	 */
	public String pesquisaPedidoAutorizadoNaoConferidoVO(Object owner, AbstractThreadVO bean) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando pedidos de compra");

		if (p != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("select distinct ped.ped_codigo ");
			buf.append("      ,ped.ped_datahora ");
			buf.append("      ,ped.ped_total ");
			buf.append("      ,ent.ent_fantasia ");
			buf.append("      ,ped.ped_observacao ");
			buf.append("      ,(select array_to_string(array_agg(mataux.mat_descricao), ', ') ");
			buf.append("          from (select mataux.mat_descricao ");
			buf.append("                  from pedidomaterial pmaaux ");
			buf.append("                  join material mataux on pmaaux.fil_codigo = mataux.fil_codigo and pmaaux.mat_codigo = mataux.mat_codigo ");
			buf.append("                 where pmaaux.fil_codigo = pma.fil_codigo ");
			buf.append("                   and pmaaux.ped_codigo = pma.ped_codigo ");
			buf.append("                 order by mataux.mat_descricao) as mataux) as materiais ");
			buf.append("  from pedido ped ");
			buf.append("  left join entidade ent on ped.fil_codigo = ent.fil_codigo and ped.ent_codigo = ent.ent_codigo ");
			buf.append("  join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
			buf.append("  join material mat on pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ped_codigo", "Código", 1, "", 3);
			p.adicionaCampo("ped_datahora", "Data Hora", 4, "", 0);
			p.adicionaCampo("ped_total", "Total", 1, "", 3);
			p.adicionaCampo("ent_fantasia", "Fantasia", 0, "", 2);
			p.adicionaCampo("ped_observacao", "Observação", 0, "", 2);
			p.adicionaCampo("mat_descricao", "Materiais", 0, "", 2);

			p.setFiltroInicial("Código", 0);
			String filtro = " ped.fil_codigo = " + Variaveis.filialPadrao + " and ped.usr_codexclusao IS NULL and ped.ped_dataexclusao IS NULL ";
			// An invoice of this filial blocks the order when it has no RPS number and its
			// situation is 'A' or 'I', or when it has an RPS number and its situation is 'A'.
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from notafiscal where fil_codigo = " + Variaveis.filialPadrao;
			filtro += " and ped_codigo IS NOT NULL ";
			filtro += " and ((nfi_numerorps IS NULL and nfi_situacao IN ('A', 'I')) ";
			filtro += "   or (nfi_numerorps IS NOT NULL and nfi_situacao = 'A') ) ) ";
			// Orders with an incoming conference whose cancel user is still null are left out.
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from conferenciaentrada where usr_codcancelamento IS NULL and ped_codigo IS NOT NULL) ";
			// Only orders with zero pedidolanctoestoque rows joined to an existing lanctoestoque
			// remain.
			filtro += " and (select count(1) ";
			filtro += "        from pedidolanctoestoque ple ";
			filtro += "        join lanctoestoque lce on ple.fil_codigo = lce.fil_codigo and ple.lce_codigo = lce.lce_codigo";
			filtro += "       where ple.fil_codigo = ped.fil_codigo ";
			filtro += "         and ple.ped_codigo = ped.ped_codigo ";
			filtro += "     ) = 0 ";
			p.setFiltro(filtro);

			p.setOrdem("ped_codigo");
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				Hashtable result = p.getRegistroSelecionado();
				if (result != null) {
					return String.valueOf(result.get("ped_codigo"));
				}
			}
		}

		return null;
	}

	/**
	 * Keeps non-excluded orders with no blocking invoice that carry both an authorization date and
	 * an authorization user.
	 */
	public String pesquisaPedidoAutorizadoVO(Object owner, AbstractThreadVO bean) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando pedidos de compra");

		if (p != null) {
			StringBuilder buf = new StringBuilder();
			buf.append("select distinct ped.ped_codigo ");
			buf.append("      ,ped.ped_datahora ");
			buf.append("      ,ped.ped_total ");
			buf.append("      ,ent.ent_fantasia ");
			buf.append("      ,ped.ped_observacao ");
			buf.append("      ,(select array_to_string(array_agg(mataux.mat_descricao), ', ') ");
			buf.append("          from (select mataux.mat_descricao ");
			buf.append("                  from pedidomaterial pmaaux ");
			buf.append("                  join material mataux on pmaaux.fil_codigo = mataux.fil_codigo and pmaaux.mat_codigo = mataux.mat_codigo ");
			buf.append("                 where pmaaux.fil_codigo = pma.fil_codigo ");
			buf.append("                   and pmaaux.ped_codigo = pma.ped_codigo ");
			buf.append("                 order by mataux.mat_descricao) as mataux) as materiais ");
			buf.append("  from pedido ped ");
			buf.append("  left join entidade ent on ped.fil_codigo = ent.fil_codigo and ped.ent_codigo = ent.ent_codigo ");
			buf.append("  join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
			buf.append("  join material mat on pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ped.ped_codigo", "Código", 1, "", 3);
			p.adicionaCampo("ped.ped_datahora", "Data Hora", 4, "", 0);
			p.adicionaCampo("ped.ped_total", "Total", 1, "", 3);
			p.adicionaCampo("ent.ent_fantasia", "Fantasia", 0, "", 2);
			p.adicionaCampo("ped.ped_observacao", "Observação", 0, "", 2);
			p.adicionaCampo("mat.mat_descricao", "Materiais", 0, "", 2);

			p.setFiltroInicial("Código", 0);
			String filtro = " ped.fil_codigo = " + Variaveis.filialPadrao + " and ped.usr_codexclusao IS NULL and ped.ped_dataexclusao IS NULL ";
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from notafiscal where fil_codigo = " + Variaveis.filialPadrao;
			filtro += " and ped_codigo IS NOT NULL ";
			filtro += " and ((nfi_numerorps IS NULL and nfi_situacao IN ('A', 'I')) ";
			filtro += "   or (nfi_numerorps IS NOT NULL and nfi_situacao = 'A') ) ) ";
			// Both authorization fields must be set; an order with only one of them is not listed.
			filtro += " and ped.ped_dataautorizacao IS NOT NULL and ped.usr_codautorizacao IS NOT NULL ";
			p.setFiltro(filtro);

			p.setOrdem("ped_codigo");
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				Hashtable result = p.getRegistroSelecionado();
				if (result != null) {
					return String.valueOf(result.get("ped_codigo"));
				}
			}
		}

		return null;
	}

	/**
	 * The widest of the filtered searches: non-excluded orders of the filial without a blocking
	 * invoice, whatever their authorization, conference or stock state.
	 */
	public String pesquisaPedidoDisponivelVO(Object owner, AbstractThreadVO bean) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando pedidos de compra");

		if (p != null) {

			StringBuilder buf = new StringBuilder();
			buf.append("select distinct ped.ped_codigo ");
			buf.append("      ,ped.ped_datahora ");
			buf.append("      ,ped.ped_total ");
			buf.append("      ,ent.ent_fantasia ");
			buf.append("      ,ped.ped_observacao ");
			buf.append("      ,(select array_to_string(array_agg(mataux.mat_descricao), ', ') ");
			buf.append("          from (select mataux.mat_descricao ");
			buf.append("                  from pedidomaterial pmaaux ");
			buf.append("                  join material mataux on pmaaux.fil_codigo = mataux.fil_codigo and pmaaux.mat_codigo = mataux.mat_codigo ");
			buf.append("                 where pmaaux.fil_codigo = pma.fil_codigo ");
			buf.append("                   and pmaaux.ped_codigo = pma.ped_codigo ");
			buf.append("                 order by mataux.mat_descricao) as mataux) as materiais ");
			buf.append("  from pedido ped ");
			buf.append("  left join entidade ent on ped.fil_codigo = ent.fil_codigo and ped.ent_codigo = ent.ent_codigo ");
			buf.append("  join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
			buf.append("  join material mat on pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ped.ped_codigo", "Código", 1, "", 3);
			p.adicionaCampo("ped.ped_datahora", "Data Hora", 4, "", 0);
			p.adicionaCampo("ped.ped_total", "Total", 1, "", 3);
			p.adicionaCampo("ent.ent_fantasia", "Fantasia", 0, "", 2);
			p.adicionaCampo("ped.ped_observacao", "Observação", 0, "", 2);
			p.adicionaCampo("mat.mat_descricao", "Materiais", 0, "", 2);

			p.setFiltroInicial("Código", 0);
			String filtro = " ped.fil_codigo = " + Variaveis.filialPadrao + " and ped.usr_codexclusao IS NULL and ped.ped_dataexclusao IS NULL ";
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from notafiscal where fil_codigo = " + Variaveis.filialPadrao;
			filtro += " and ped_codigo IS NOT NULL ";
			filtro += " and ((nfi_numerorps IS NULL and nfi_situacao IN ('A', 'I')) ";
			filtro += "   or (nfi_numerorps IS NOT NULL and nfi_situacao = 'A') ) ) ";
			p.setFiltro(filtro);

			p.setOrdem("ped_codigo");
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				Hashtable result = p.getRegistroSelecionado();
				if (result != null) {
					return String.valueOf(result.get("ped_codigo"));
				}
			}
		}

		return null;
	}

	/**
	 * Applies the same invoice, conference and stock-entry conditions as
	 * pesquisaPedidoAutorizadoNaoConferidoVO, ordering by the qualified ped.ped_codigo.
	 */
	public String pesquisaPedidoDisponivelNaoConferidoVO(Object owner, AbstractThreadVO bean) {
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando pedidos de compra");

		if (p != null) {

			StringBuilder buf = new StringBuilder();
			buf.append("select distinct ped.ped_codigo ");
			buf.append("      ,ped.ped_datahora ");
			buf.append("      ,ped.ped_total ");
			buf.append("      ,ent.ent_fantasia ");
			buf.append("      ,ped.ped_observacao ");
			buf.append("      ,(select array_to_string(array_agg(mataux.mat_descricao), ', ') ");
			buf.append("          from (select mataux.mat_descricao ");
			buf.append("                  from pedidomaterial pmaaux ");
			buf.append("                  join material mataux on pmaaux.fil_codigo = mataux.fil_codigo and pmaaux.mat_codigo = mataux.mat_codigo ");
			buf.append("                 where pmaaux.fil_codigo = pma.fil_codigo ");
			buf.append("                   and pmaaux.ped_codigo = pma.ped_codigo ");
			buf.append("                 order by mataux.mat_descricao) as mataux) as materiais ");
			buf.append("  from pedido ped ");
			buf.append("  left join entidade ent on ped.fil_codigo = ent.fil_codigo and ped.ent_codigo = ent.ent_codigo ");
			buf.append("  join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo ");
			buf.append("  join material mat on pma.fil_codigo = mat.fil_codigo and pma.mat_codigo = mat.mat_codigo ");

			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ped.ped_codigo", "Código", 1, "", 3);
			p.adicionaCampo("ped_datahora", "Data Hora", 4, "", 0);
			p.adicionaCampo("ped_total", "Total", 1, "", 3);
			p.adicionaCampo("ent_fantasia", "Fantasia", 0, "", 2);
			p.adicionaCampo("ped_observacao", "Observação", 0, "", 2);
			p.adicionaCampo("mat_descricao", "Materiais", 0, "", 2);

			p.setFiltroInicial("Código", 0);
			String filtro = " ped.fil_codigo = " + Variaveis.filialPadrao + " and ped.usr_codexclusao IS NULL and ped.ped_dataexclusao IS NULL ";
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from notafiscal where fil_codigo = " + Variaveis.filialPadrao;
			filtro += " and ped_codigo IS NOT NULL ";
			filtro += " and ((nfi_numerorps IS NULL and nfi_situacao IN ('A', 'I')) ";
			filtro += "   or (nfi_numerorps IS NOT NULL and nfi_situacao = 'A') ) ) ";
			filtro += " and (ped.fil_codigo, ped.ped_codigo) NOT IN (select fil_codigo, ped_codigo from conferenciaentrada where usr_codcancelamento IS NULL and ped_codigo is not null) ";
			filtro += " and (select count(1) ";
			filtro += "        from pedidolanctoestoque ple ";
			filtro += "        join lanctoestoque lce on ple.fil_codigo = lce.fil_codigo and ple.lce_codigo = lce.lce_codigo";
			filtro += "       where ple.fil_codigo = ped.fil_codigo ";
			filtro += "         and ple.ped_codigo = ped.ped_codigo ";
			filtro += "     ) = 0 ";
			p.setFiltro(filtro);

			p.setOrdem("ped.ped_codigo");
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				Hashtable result = p.getRegistroSelecionado();
				if (result != null) {
					return String.valueOf(result.get("ped_codigo"));
				}
			}
		}

		return null;
	}

	/**
	 * Updates the order row first, then replaces its items: the stored items are deleted with
	 * their matching entries cancelled, and the bean's items are inserted again with fresh stock
	 * entries.
	 */
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		if (bean != null) {

			((PedidoDao) dao).update(bean, filialPadrao);

			PedidoBean pedBean = (PedidoBean) bean;
			PedidoMaterialService servicePedidoMaterial = new PedidoMaterialService();
			ArrayList<PedidoMaterialBean> listaMateriaisPedido = servicePedidoMaterial.getMateriaisPedido(filialPadrao, pedBean.getCodigo().toString());
			if (listaMateriaisPedido != null) {

				ArrayList<PedidoLanctoEstoqueBean> lanctos = null;
				// As in delete, entries are looked up only for movement type "P", and an empty
				// result list skips the inner loop.
				if (ParametrosGerais.getTipoMovimentarEstoque().equalsIgnoreCase("P") && bean != null) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("fil_codigo", pedBean.getFilial().getCodigo());
					chaves.put("ped_codigo", pedBean.getCodigo());
					lanctos = new PedidoLanctoEstoqueService().getBeans(chaves);
				}

				Date dataCancelamento = new Date();

				UsuarioVO usuarioVO = new UsuarioVO();
				usuarioVO.setFilial(pedBean.getFilial());
				usuarioVO.setCodigo(Variaveis.login);

				for (int i = 0; i < listaMateriaisPedido.size(); i++) {
					PedidoMaterialBean pedidoMaterial = listaMateriaisPedido.get(i);
					pedidoMaterial.setPedido(pedBean);
					servicePedidoMaterial.delete(pedidoMaterial, null, filialPadrao, filiais);

					if (lanctos != null && !lanctos.isEmpty()) {
						PedidoLanctoEstoqueBean auxPedidoLancto;
						for (int j = 0; j < lanctos.size(); j++) {
							auxPedidoLancto = lanctos.get(j);
							if (auxPedidoLancto != null && auxPedidoLancto.getLancamentoEstoque().getMaterial().getCodigo().intValue() == pedidoMaterial.getMaterial().getCodigo().intValue()) {
								// Uses the shared field services rather than local ones.
								LancamentoEstoqueBean lanctoBean = serviceLanctoEstoque.get(auxPedidoLancto.getFilial().getCodigo().toString(), auxPedidoLancto.getLancamentoEstoque().getCodigo().toString());
								if (lanctoBean != null) {
									lanctoBean.setDataHoraCancelamento(dataCancelamento);
									lanctoBean.setUsuarioCancelamento(usuarioVO);

									serviceLanctoEstoque.gravaAutoCopiaSemCommit(lanctoBean, 1, filialPadrao, true, null);

									// Remove o lote do lanctoestoque removido
									serviceMaterialLote.removerLoteLancamentoEstoque(lanctoBean.getFilial().getCodigo().toString(), lanctoBean.getCodigo().toString(), dataCancelamento);
								}
							}
						}
					}

				}
			}

			// An order carrying an exclusion date keeps its items deleted and gets none
			// re-inserted.
			if (pedBean.getDataExclusao() == null) {
				ArrayList<PedidoMaterialBean> listaMateriais = pedBean.getMateriais();
				if (listaMateriais != null) {
					MaterialService serviceMaterial = new MaterialService();
					PedidoMaterialService serviceMateriais = new PedidoMaterialService();

					// Same per-unit freight as insert: total freight divided by the summed
					// quantity of the bean's items.
					Double quantidade = 0.00;
					for (PedidoMaterialBean mat : listaMateriais) {
						quantidade += mat.getQuantidade();
					}

					Double valorFrete = pedBean.getValorFrete();
					if (valorFrete > 0)
						valorFrete = valorFrete / quantidade;

					for (int i = 0; i < listaMateriais.size(); i++) {
						PedidoMaterialBean material = listaMateriais.get(i);
						// Null items in the bean's list are skipped.
						if (material != null) {
							material.setPedido(pedBean);
							LancamentoEstoqueBean lanctoEstoqueBean = serviceMateriais.insertRetornaLancamento(material, null, filialPadrao, filiais, valorFrete);
							LancamentoEstoqueVO lanctoEstoqueVO = lanctoEstoqueBean != null ? (LancamentoEstoqueVO) lanctoEstoqueBean.toVO() : null;

							// Lots are re-created only when the item produced a stock entry.
							if (lanctoEstoqueVO != null) {
								for (MaterialLoteBean matLoteAux : material.getMaterial().getLotes()) {
									// Only lots flagged for change or insertion that are not
									// marked removed are handled. Each one is reset into a
									// brand-new lot (no code, insert flag on, removal data
									// cleared), linked to the new entry and saved with INSERT.
									// Other lots are not re-saved here.
									if (matLoteAux.getAlterar() || matLoteAux.getInserir()) {
										if (!matLoteAux.getRemovido()) {
											FilialVO filialVO = new FilialVO();
											// filialPadrao is parsed as an integer, so non-numeric
											// text throws NumberFormatException.
											filialVO.setCodigo(Integer.parseInt(filialPadrao));

											matLoteAux.setCodigo(null);
											matLoteAux.setInserir(true);
											matLoteAux.setAlterar(false);
											matLoteAux.setDataHoraRemovido(null);
											matLoteAux.setUsuarioRemocao(null);

											serviceMaterial.gerarMaterialLoteLancEstoque(filialVO, lanctoEstoqueVO, matLoteAux);
											serviceMaterialLote.gravaAutoCopiaSemCommit(matLoteAux, INSERT, filialPadrao, filiais);
										}
									}
								}

							}

							// After the lots were saved one by one, the material's lot list is
							// emptied, so the material is saved with no lots attached.
							if (material.getMaterial().getLotes() != null && !material.getMaterial().getLotes().isEmpty()) {
								material.getMaterial().getLotes().clear();
							}
							serviceMaterial.gravaAutoCopiaSemCommit(material.getMaterial(), UPDATE, Variaveis.filialPadrao, null);
						}
					}

				}

			}
		}
	}

	/**
	 * Uses a new local PedidoDao that shadows the field. Any SQLException from the DAO goes to the
	 * caller.
	 */
	public void removerAutorizacaoCompra(PedidoVO pedidoVO) throws SQLException {
		PedidoDao dao = new PedidoDao();
		dao.removerAutorizacaoCompra(pedidoVO);
	}

}
