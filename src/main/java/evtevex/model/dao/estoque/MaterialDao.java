/*
 * Loads one material for a filial and material code, either as a MaterialBean enriched with
 * composition, patrimônios, lots and alternative codes, or as a plain MaterialVO. The lot loaders
 * tie each lot to a given nota fiscal, pedido or conferência de entrada through its stock launches
 * of type "E", flagging or filtering lots accordingly. The materialusuario methods insert, list
 * and delete user links to a material, and each insert or delete calls validarMaterial so a flag
 * on the material row follows whether any link of that type exists. The getBeanNFI, getBeanConf
 * and getBeanPED methods find the most recent purchase document containing the material and attach
 * its code and freight per unit to a freshly loaded bean.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.ConferenciaEntradaLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialAlternativoBean;
import evtevex.model.bean.estoque.MaterialBean;
import evtevex.model.bean.estoque.MaterialLoteBean;
import evtevex.model.bean.estoque.MaterialLoteLanctoEstoqueBean;
import evtevex.model.bean.estoque.MaterialPatrimonioBean;
import evtevex.model.bean.estoque.NotaFiscalLanctoEstoqueBean;
import evtevex.model.bean.estoque.PedidoLanctoEstoqueBean;
import evtevex.model.dao.cadastro.material.FichaTecnicaDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.material.MaterialUsuarioVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.PedidoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.cadastro.EntidadeService;
import evtevex.service.estoque.ConferenciaEntradaLanctoEstoqueService;
import evtevex.service.estoque.NotaFiscalLanctoEstoqueService;
import evtevex.service.estoque.PedidoLanctoEstoqueService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Lookups by filial and code go through the inherited load with a hand-built where clause; every
 * other query is assembled as SQL text and run through Conexao.
 */
public class MaterialDao extends AbstractThreadDao {
	
	
	/**
	 * Uses Variaveis.filialPadrao as the filial, includes inactive materials, and loads lots and
	 * alternatives without tying lots to any nota or pedido.
	 */
	@Override
	@Deprecated
	public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
		return getBean(Variaveis.filialPadrao, codigo, false, null, null, true, true);
	}
	
	/**
	 * Delegates with carregarLotesConsumidos false, so consumed lots are left out of the lot list.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, boolean somenteAtivos, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean carregarDadosLotes, boolean carregarDadosAlternativos) throws ThreadDaoException {
		return getBean(filial, codigo, somenteAtivos, notaEntradaLote, pedidoLote, carregarDadosLotes, carregarDadosAlternativos, false);
	}
	
	/**
	 * Returns a MaterialBean only when filial and codigo are numeric and exactly one row matches;
	 * the bean then gets its composition and patrimônios, and lots and alternatives only when
	 * their flags are set.
	 */
	public AbstractThreadBean getBean(String filial, String codigo, boolean somenteAtivos, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean carregarDadosLotes, boolean carregarDadosAlternativos, boolean carregarLotesConsumidos) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and mat_codigo = ").append(codigo);
		// With somenteAtivos an inactive material matches no row, so the method returns null for
		// it.
		if(somenteAtivos) {
			where.append(" and not mat_inativo ");
		}
		MaterialBean material = null;
		// Filial and codigo are appended unquoted to the where clause, so load runs only for
		// numeric strings; otherwise materiais stays null and the method returns null without
		// querying.
		@SuppressWarnings("unchecked")
		Set<MaterialBean> materiais = Funcoes.isNumeric(filial) && Funcoes.isNumeric(codigo) ? (Set<MaterialBean>) load(MaterialBean.class, where.toString()) : null;
		// Zero rows and more than one row both fall through to the null return.
		if(materiais != null && materiais.size() != 0 && materiais.size() <= 1) {
			// material is still null at this point, so this always takes the single element of the
			// set.
			material = (material == null ? (MaterialBean) materiais.toArray()[0] : material);
			// The composition lookup uses the code read back from the bean, not the codigo
			// argument.
			material.setMateriaisComposicao(new FichaTecnicaDao().getMateriaisFilhos(filial, material.getCodigo().toString()));
			// The patrimônios returned by MaterialPatrimonioDao are copied into a new ArrayList
			// before being set on the bean.
			@SuppressWarnings("unchecked")
			ArrayList<MaterialPatrimonioBean> listaPatrimonios = new ArrayList<MaterialPatrimonioBean>(new MaterialPatrimonioDao().getPatrimoniosMaterial(filial, material.getCodigo().toString()));
			material.setPatrimonios(listaPatrimonios);
			if(carregarDadosLotes) {
				carregarDadosLotes(material, notaEntradaLote, pedidoLote, carregarLotesConsumidos);
			}
			if(carregarDadosAlternativos) {
				carregarDadosMateriaisAlternativos(material);
			}
			return material;
		} else {
			return null;
		}
	}
	
	/**
	 * Matches case-insensitively on lower(mal_codigo) against the trimmed, lowercased code, so "
	 * AB12 " finds a row stored as "ab12".
	 */
	public ArrayList<MaterialAlternativoBean> getBeanPorAlternativo(String filial, String codigo) throws ThreadDaoException {
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", filial);
		chaves.put("lower(mal_codigo)", codigo.trim().toLowerCase());
		return new MaterialAlternativoDao().getBeans(chaves);
	}
	
	/**
	 * Keys come from the bean itself, so the material must already carry its filial and code.
	 */
	private void carregarDadosMateriaisAlternativos(MaterialBean material) throws ThreadDaoException {
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", material.getFilial().getCodigo());
		chaves.put("mat_codigo", material.getCodigo());
		material.setMateriaisAlternativos(new MaterialAlternativoDao().getBeans(chaves));
	}
	
	/**
	 * Loads the material's lots, snapshots each lot's consumed quantity, and marks a lot as
	 * alterable when one of its "E" stock launches is linked to the given nota or, when no nota is
	 * given, to the given pedido.
	 */
	public void carregarDadosLotes(MaterialBean material, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean isMostrarConsumidos) throws ThreadDaoException {
		// This first map is never used; a new map is built before each lookup below.
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		ArrayList<MaterialLoteBean> listaLotes = new MaterialLoteDao().buscaMaterialLote(material.getFilial().getCodigo(), material.getCodigo(), isMostrarConsumidos);
		if(listaLotes != null) {
			NotaFiscalLanctoEstoqueService notaLanctoService = new NotaFiscalLanctoEstoqueService();
			PedidoLanctoEstoqueService pedidoLanctoService = new PedidoLanctoEstoqueService();
			for(int i = 0; i < listaLotes.size(); i++) {
				// Keeps the consumed quantity as read from the database, so later edits to
				// getQuantidadeConsumida can be compared against it.
				listaLotes.get(i).setQuantidadeConsumidaOriginal(listaLotes.get(i).getQuantidadeConsumida().doubleValue());
				for(MaterialLoteLanctoEstoqueBean loteLancto : listaLotes.get(i).getLancamentosEstoque()) {
					// Null launches and launches whose type is not "E" (compared ignoring case)
					// are passed over without any lookup.
					if(loteLancto != null && loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
						// A nota takes precedence: when notaEntradaLote is given, pedidoLote is
						// never consulted for this lot.
						if(notaEntradaLote != null) {
							chaves = new HashMap<String, Object>();
							chaves.put("fil_codigo", material.getFilial().getCodigo());
							chaves.put("nfi_codigo", notaEntradaLote.getCodigo());
							chaves.put("lce_codigo", loteLancto.getLancamento().getCodigo());
							// Looks up the nota-to-launch link by filial, nota code and launch
							// code; a null result means this launch did not come from that nota.
							NotaFiscalLanctoEstoqueBean notaLanctoBean = (NotaFiscalLanctoEstoqueBean) notaLanctoService.getBean(chaves);
							if(notaLanctoBean != null) {
								listaLotes.get(i).setAlterar(true);
							} else {
								// No link for this launch, so the next launch of the same lot is
								// tried.
								continue;
							}
						} else {
							if(pedidoLote != null) {
								chaves = new HashMap<String, Object>();
								chaves.put("fil_codigo", material.getFilial().getCodigo());
								chaves.put("ped_codigo", pedidoLote.getCodigo());
								chaves.put("lce_codigo", loteLancto.getLancamento().getCodigo());
								PedidoLanctoEstoqueBean pedidoLanctoBean = (PedidoLanctoEstoqueBean) pedidoLanctoService.getBean(chaves);
								if(pedidoLanctoBean != null) {
									listaLotes.get(i).setAlterar(true);
								} else {
									continue;
								}
							} else {
								// With neither nota nor pedido given, no launch can match, so no
								// lot is ever flagged.
								continue;
							}
						}
						// Reached only after a match; the lot is flagged once and its remaining
						// launches are not queried.
						break;
					}
				}
			}
		}
		// Set even when buscaMaterialLote returned null, so the bean's lots become null in that
		// case.
		material.setLotes(listaLotes);
	}
	
	/**
	 * Same lot flagging as the MaterialBean overload, applied to a MaterialVO.
	 */
	public void carregarDadosLotes(MaterialVO material, NotaFiscalVO notaEntradaLote, PedidoVO pedidoLote, boolean isMostrarConsumidos) throws ThreadDaoException {
		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("fil_codigo", material.getFilial().getCodigo());
		chaves.put("mat_codigo", material.getCodigo());
		ArrayList<MaterialLoteBean> listaLotes = new MaterialLoteDao().buscaMaterialLote(material.getFilial().getCodigo(), material.getCodigo(), isMostrarConsumidos);
		if(listaLotes != null) {
			NotaFiscalLanctoEstoqueService notaLanctoService = new NotaFiscalLanctoEstoqueService();
			PedidoLanctoEstoqueService pedidoLanctoService = new PedidoLanctoEstoqueService();
			// Each lot gets its original consumed quantity recorded before its launches are
			// checked.
			for(int i = 0; i < listaLotes.size(); i++) {
				listaLotes.get(i).setQuantidadeConsumidaOriginal(listaLotes.get(i).getQuantidadeConsumida().doubleValue());
				for(MaterialLoteLanctoEstoqueBean loteLancto : listaLotes.get(i).getLancamentosEstoque()) {
					if(loteLancto != null && loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
						// As in the bean overload, a given nota hides the pedido entirely.
						if(notaEntradaLote != null) {
							chaves = new HashMap<String, Object>();
							chaves.put("fil_codigo", material.getFilial().getCodigo());
							chaves.put("nfi_codigo", notaEntradaLote.getCodigo());
							chaves.put("lce_codigo", loteLancto.getLancamento().getCodigo());
							NotaFiscalLanctoEstoqueBean notaLanctoBean = (NotaFiscalLanctoEstoqueBean) notaLanctoService.getBean(chaves);
							if(notaLanctoBean != null) {
								listaLotes.get(i).setAlterar(true);
							} else {
								continue;
							}
						} else {
							if(pedidoLote != null) {
								chaves = new HashMap<String, Object>();
								chaves.put("fil_codigo", material.getFilial().getCodigo());
								chaves.put("ped_codigo", pedidoLote.getCodigo());
								chaves.put("lce_codigo", loteLancto.getLancamento().getCodigo());
								PedidoLanctoEstoqueBean pedidoLanctoBean = (PedidoLanctoEstoqueBean) pedidoLanctoService.getBean(chaves);
								if(pedidoLanctoBean != null) {
									listaLotes.get(i).setAlterar(true);
								} else {
									continue;
								}
							} else {
								continue;
							}
						}
						// One matching launch is enough to flag the lot; the loop moves on to the
						// next lot.
						break;
					}
				}
			}
			// Unlike the bean overload, the lots are replaced only when the list is non-null, so a
			// null result leaves the VO's previous lots in place.
			material.setLotes(listaLotes);
		}
	}
	
	/**
	 * Resolves against Variaveis.filialPadrao and includes inactive materials.
	 */
	@Override
	@Deprecated
	public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
		return getVO(Variaveis.filialPadrao, codigo, false);
	}
	
	/**
	 * Same numeric guard and single-row rule as getBean, but loads a MaterialVO with none of the
	 * extra composition, lot or alternative data.
	 */
	public AbstractThreadVO getVO(String filial, String codigo, boolean somenteAtivos) throws ThreadDaoException {
		StringBuilder where = new StringBuilder();
		where.append(" where fil_codigo = ").append(filial);
		where.append("   and mat_codigo = ").append(codigo);
		if(somenteAtivos) {
			where.append(" and not mat_inativo ");
		}
		@SuppressWarnings("unchecked")
		Set<MaterialVO> materiais = Funcoes.isNumeric(filial) && Funcoes.isNumeric(codigo) ? (Set<MaterialVO>) load(MaterialVO.class, where.toString()) : null;
		// Returns the element only when exactly one row matched; zero or several give null.
		if(materiais != null && materiais.size() != 0 && materiais.size() <= 1) {
			return (MaterialVO) materiais.toArray()[0];
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the entity of the nota of type "E" with the largest nfi_codigo that contains the
	 * material and whose situação is neither "E" nor "C"; non-numeric arguments return null
	 * without querying.
	 */
	public EntidadeVO getUltimoFornecedorCompra(String filial, String codigoMaterial) throws Exception {
		if(!Funcoes.isNumeric(filial) || !Funcoes.isNumeric(codigoMaterial)) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.ent_codigo ");
		buf.append("   from notafiscal a ");
		buf.append("   left join notafiscalmaterial b on a.fil_codigo = b.fil_codigo and a.nfi_codigo = b.nfi_codigo ");
		// Because this condition on b sits in the where clause, only notas that have a line for
		// the material remain despite the left join.
		buf.append("  where b.mat_codigo = ").append(codigoMaterial);
		buf.append("    and a.fil_codigo = ").append(filial);
		buf.append("    and a.nfi_tipo = '").append("E").append("' ");
		buf.append("    and a.nfi_situacao not IN ('").append("E").append("', '").append("C").append("') ");
		// Ordering by nfi_codigo descending with limit 1 picks the nota with the largest code.
		buf.append(" order by a.nfi_codigo desc limit 1");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		// The entity is loaded through EntidadeService for the same filial; no row gives null.
		if(rs.next()) {
			return (EntidadeVO) new EntidadeService().getVO(filial, rs.getString("ent_codigo"));
		}
		return null;
	}
	
	/**
	 * Replaces the material's lots with only those tied to the given nota, either directly through
	 * a nota launch link or through a conferência de entrada whose nota has the same code; nothing
	 * happens when either argument is null.
	 */
	public void carregarDadosLotesNotaEntrada(MaterialVO material, NotaFiscalVO notaEntradaLote) throws ThreadDaoException {
		if(material != null && notaEntradaLote != null) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", material.getFilial().getCodigo());
			chaves.put("mat_codigo", material.getCodigo());
			// Passes true, so consumed lots are included in the candidates.
			ArrayList<MaterialLoteBean> listaLotes = new MaterialLoteDao().buscaMaterialLote(material.getFilial().getCodigo(), material.getCodigo(), true);
			ArrayList<MaterialLoteBean> retorno = new ArrayList<MaterialLoteBean>();
			if(listaLotes != null) {
				NotaFiscalLanctoEstoqueService notaLanctoService = new NotaFiscalLanctoEstoqueService();
				ConferenciaEntradaLanctoEstoqueService conferenciaLanctoService = new ConferenciaEntradaLanctoEstoqueService();
				for(int i = 0; i < listaLotes.size(); i++) {
					// There is no break here, so a lot is added once for each of its launches that
					// matches.
					for(MaterialLoteLanctoEstoqueBean loteLancto : listaLotes.get(i).getLancamentosEstoque()) {
						if(loteLancto != null && loteLancto.getLancamento().getTipo().equalsIgnoreCase("E")) {
							chaves = new HashMap<String, Object>();
							chaves.put("fil_codigo", material.getFilial().getCodigo());
							chaves.put("nfi_codigo", notaEntradaLote.getCodigo());
							chaves.put("lce_codigo", loteLancto.getLancamento().getCodigo());
							NotaFiscalLanctoEstoqueBean notaLanctoBean = (NotaFiscalLanctoEstoqueBean) notaLanctoService.getBean(chaves);
							if(notaLanctoBean != null) {
								retorno.add(listaLotes.get(i));
							} else {
								// Fallback when the launch has no direct nota link: the launch may
								// belong to a conferência de entrada, which can carry the nota
								// instead.
								ConferenciaEntradaLanctoEstoqueBean conferenciaLanctoBean = conferenciaLanctoService.getConferenciaEntradaLanctoEstoque(material.getFilial().getCodigo().toString(), loteLancto.getLancamento().getCodigo().toString());
								if(conferenciaLanctoBean != null) {
									// Codes are compared by intValue, and a conferência without a
									// nota is skipped.
									if(conferenciaLanctoBean.getConferenciaEntrada().getNotaFiscal() != null && conferenciaLanctoBean.getConferenciaEntrada().getNotaFiscal().getCodigo().intValue() == notaEntradaLote.getCodigo().intValue()) {
										retorno.add(listaLotes.get(i));
									}
								}
							}
						}
					}
				}
				// Set only when the lot query returned a list; when no lot matches, the material
				// ends up with an empty list.
				material.setLotes(retorno);
			}
		}
	}

	/**
	 * Includes inactive materials by passing somenteAtivos false.
	 */
	@Override
	public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
		
		return getVO(filial, codigo, false);
	}
	
	/**
	 * validarMaterial runs before the insert, so its check sees whether this is the first link of
	 * this type for the material; if it is, the matching flag on material is set to true.
	 */
	public void inserirMaterialUsuario(MaterialUsuarioVO materialUsuarioVO) throws SQLException {
		this.validarMaterial(Conexao.getStatement(), materialUsuarioVO, true);
		StringBuilder buf = new StringBuilder();
		buf.append("insert into materialusuario (fil_codigo, mat_codigo, usr_codigo, mus_tipo) values(");
		// Filial and material codes are appended as they are, while the user code and type go
		// through StringUtil.textoDBEscape.
		buf.append(materialUsuarioVO.getCodigoFilial()).append(",");
		buf.append(materialUsuarioVO.getCodigoMaterial()).append(",");
		buf.append(StringUtil.textoDBEscape(materialUsuarioVO.getCodigoUsuario())).append(",");
		buf.append(StringUtil.textoDBEscape(materialUsuarioVO.getTipoMaterialUsuario())).append(")");
		Conexao.executeUpdate(materialUsuarioVO.getCodigoFilial().toString(), Conexao.getStatement(), buf);
	}
	
	/**
	 * Filial is always applied; material, user and type filters are added only when non-empty, so
	 * a VO holding only a filial lists every link of that filial.
	 */
	public List<MaterialUsuarioVO> buscaUsuarioMaterial(MaterialUsuarioVO materialUsuarioVO) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.fil_codigo, a.mat_codigo, a.usr_codigo, a.mus_tipo ");
		buf.append("   from materialusuario a ");
		buf.append("  where a.fil_codigo = ").append(materialUsuarioVO.getCodigoFilial());
		if (materialUsuarioVO.getCodigoMaterial() != null
				&& !Funcoes.textoVazio(materialUsuarioVO.getCodigoMaterial().toString())) {
			buf.append("    and a.mat_codigo = ").append(materialUsuarioVO.getCodigoMaterial());
		}
		if (!Funcoes.textoVazio(materialUsuarioVO.getCodigoUsuario())) {
			buf.append("    and a.usr_codigo = ").append(StringUtil.textoDBEscape(materialUsuarioVO.getCodigoUsuario()));
		}
		if (!Funcoes.textoVazio(materialUsuarioVO.getTipoMaterialUsuario())) {
			buf.append("    and a.mus_tipo = ").append(StringUtil.textoDBEscape(materialUsuarioVO.getTipoMaterialUsuario()));
		}
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		List<MaterialUsuarioVO> listaMaterial = new ArrayList<MaterialUsuarioVO>();
		// Each row becomes a new MaterialUsuarioVO; no rows give an empty list, never null.
		while (rs.next()) {
			MaterialUsuarioVO materialUsuario = new MaterialUsuarioVO();
			materialUsuario.setCodigoFilial(rs.getInt("fil_codigo"));
			materialUsuario.setCodigoMaterial(rs.getInt("mat_codigo"));
			materialUsuario.setCodigoUsuario(rs.getString("usr_codigo"));
			materialUsuario.setTipoMaterialUsuario(rs.getString("mus_tipo"));
			listaMaterial.add(materialUsuario);
		}
		return listaMaterial;
	}
	
	/**
	 * Only code and description are filled in on each returned MaterialVO; the material filter is
	 * optional as in buscaUsuarioMaterial.
	 */
	public List<MaterialVO> buscaMaterial(MaterialUsuarioVO materialUsuarioVO) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.mat_codigo, a.mat_descricao ");
		buf.append("   from material a ");
		buf.append("  where a.fil_codigo = ").append(materialUsuarioVO.getCodigoFilial());
		if (materialUsuarioVO.getCodigoMaterial() != null
				&& !Funcoes.textoVazio(materialUsuarioVO.getCodigoMaterial().toString())) {
			buf.append("    and a.mat_codigo = ").append(materialUsuarioVO.getCodigoMaterial());
		}
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
		List<MaterialVO> listaMaterial = new ArrayList<MaterialVO>();
		while (rs.next()) {
			MaterialVO materialVO = new MaterialVO();
			materialVO.setCodigo(rs.getInt("mat_codigo"));
			materialVO.setDescricao(rs.getString("mat_descricao"));
			listaMaterial.add(materialVO);
		}
		return listaMaterial;
	}
	
	/**
	 * Deletes the link matching all four columns, then validates with false so the flag is cleared
	 * if no link of this type remains.
	 */
	public void deletar(MaterialUsuarioVO materialUsuario) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("delete from materialUsuario where fil_codigo = ");
		buf.append(materialUsuario.getCodigoFilial()).append(" and mat_codigo = ");
		buf.append(materialUsuario.getCodigoMaterial());
		buf.append(" and usr_codigo = ").append(StringUtil.textoDBEscape(materialUsuario.getCodigoUsuario()));
		buf.append(" and mus_tipo = ").append(StringUtil.textoDBEscape(materialUsuario.getTipoMaterialUsuario()));
		// The same statement runs the delete and the check in validarMaterial, so the check sees
		// the row already removed.
		Statement st = Conexao.getStatement();
		Conexao.executeUpdate(materialUsuario.getCodigoFilial().toString(),st, buf);
		this.validarMaterial(st, materialUsuario, false);	
	}
	
	/**
	 * Looks for any materialusuario row with this filial, material and type; only when none exists
	 * is the material's flag written with situacao.
	 */
	public void validarMaterial(Statement st, MaterialUsuarioVO materialUsuarioVO, boolean situacao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select a.mat_codigo ");
		buf.append("   from materialusuario a ");
		buf.append("  where a.fil_codigo = ").append(materialUsuarioVO.getCodigoFilial());
		buf.append(" and a.mat_codigo = ").append(materialUsuarioVO.getCodigoMaterial());
		buf.append(" and mus_tipo = ").append(StringUtil.textoDBEscape(materialUsuarioVO.getTipoMaterialUsuario()));
		ResultSet rs = Conexao.executeQuery(st, buf.toString());
		// Example: type "R", situacao false, and the last such link just deleted gives update
		// material set mat_reposicaoautomatica = false for that filial and material.
		if (!rs.next()) {
			StringBuilder but = new StringBuilder();
			but.append(" update material set ");
			// Any type other than "R" writes mat_avisarvalidadelote instead.
			if (materialUsuarioVO.getTipoMaterialUsuario().equals("R")) {
				but.append("  mat_reposicaoautomatica = ").append(situacao);
			}else{
				but.append(" mat_avisarvalidadelote = ").append(situacao);
			}
			but.append("  where fil_codigo = ").append(materialUsuarioVO.getCodigoFilial());
			but.append(" and mat_codigo = ").append(materialUsuarioVO.getCodigoMaterial());
			if(!Funcoes.textoVazio(materialUsuarioVO.getCodigoMaterial().toString())) {				
				but.append("    and mat_codigo = ").append(materialUsuarioVO.getCodigoMaterial());
			}
			Conexao.executeUpdate(materialUsuarioVO.getCodigoFilial().toString(), Conexao.getStatement() , but);
		}
	}

	/**
	 * Finds the non-cancelled nota with the largest code containing the material, then computes
	 * its freight per unit across all its lines; returns null when no such nota exists.
	 */
	public AbstractThreadBean getBeanNFI(Integer codigoFilial, Integer codigoMaterial) throws SQLException, ThreadDaoException {
		MaterialBean materialBean = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(" select ");
		buffer.append(" nfi.nfi_codigo");
		buffer.append(" from notafiscal nfi");
		buffer.append(" join notafiscalmaterial nfm on nfi.fil_codigo = nfm.fil_codigo and nfi.nfi_codigo = nfm.nfi_codigo");
		buffer.append(" where nfi.fil_codigo = ").append(codigoFilial);
		buffer.append(" and nfi.usr_codcancelada is null");
		buffer.append(" and nfm.mat_codigo  =").append(codigoMaterial);
		buffer.append(" order by nfi.nfi_codigo desc limit 1");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
		if (rs.next()) {
			// The same builder is cleared and reused, and the nota code is read from the first
			// result while building the second query.
			buffer.delete(0, buffer.length());
			buffer.append(" select ");
			buffer.append(" nfi.nfi_codigo,");
			// The freight is divided by the quantity summed over every line of the nota, not only
			// this material's; freight 100 with lines of 10 and 30 gives 2.5.
			buffer.append(" nfi.nfi_valorfrete/sum(nfm.nfm_quantidade) as frete");
			buffer.append(" from notafiscal nfi");
			buffer.append(" join notafiscalmaterial nfm on nfi.fil_codigo = nfm.fil_codigo and nfi.nfi_codigo = nfm.nfi_codigo");
			buffer.append(" where nfi.fil_codigo = ").append(codigoFilial);
			buffer.append(" and nfi.usr_codcancelada is null");
			buffer.append(" and nfi.nfi_codigo =  ").append(rs.getString("nfi_codigo"));
			buffer.append(" group by nfi.nfi_codigo, nfi.nfi_valorfrete");
			buffer.append(" order by nfi.nfi_codigo desc limit 1");
			ResultSet res = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
			if (res.next()) {
				// The full bean, with lots and alternatives, is loaded only after both queries
				// return a row.
				materialBean = (MaterialBean) getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial), false, null, null, true, true);
				materialBean.setCodigoUltimaCompraNfi(res.getInt("nfi_codigo"));
				materialBean.setCalculoRateioFreteUltimaCompra(res.getDouble("frete"));
			}
		}
		return materialBean;
	}
	
	/**
	 * Finds the latest stock launch of type "E" and origin "C" from a non-cancelled conferência de
	 * entrada that includes the material, then reads freight from that conferência's pedido or
	 * nota. Only whether nota and pedido are positive matters; their values never enter the SQL.
	 */
	public AbstractThreadBean getBeanConf(Integer codigoFilial, Integer codigoMaterial, Integer nota, Integer pedido) throws SQLException, ThreadDaoException {
		MaterialBean materialBean = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(" select");
		buffer.append(" le.lce_codigo as codigo");
		buffer.append(" from lanctoestoque le");
		buffer.append(" join conferenciaentradalanctoestoque cele on le.fil_codigo = cele.fil_codigo and le.lce_codigo = cele.lce_codigo");
		buffer.append(" left join conferenciaentradamaterial cem on le.fil_codigo = cem.fil_codigo and cele.cen_codigo = cem.cen_codigo");
		buffer.append(" left join conferenciaentrada ce on ce.fil_codigo = cem.fil_codigo and ce.cen_codigo = cem.cen_codigo");
		buffer.append(" where le.fil_codigo = ").append(codigoFilial);
		buffer.append(" and le.lce_tipo = 'E'");
		buffer.append(" and le.lce_tipoorigem = 'C'");
		buffer.append(" and ce.usr_codcancelamento is null");
		buffer.append(" and cem.mat_codigo = ").append(codigoMaterial);
		// A positive nota restricts the search to conferências that have a nota, and a positive
		// pedido to those that have a pedido; both can apply together.
		if(nota != null && nota > 0)
			buffer.append(" and ce.nfi_codigo is not null and ce.nfi_codigo > 0 ");
		if(pedido != null && pedido > 0)
			buffer.append(" and ce.ped_codigo is not null and ce.ped_codigo > 0 ");
		buffer.append(" order by le.lce_codigo desc ");
		buffer.append(" limit 1");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
		if (rs.next()) {
			buffer.delete(0, buffer.length());
			buffer.append(" select");
			buffer.append(" ce.cen_codigo ");
			// Pedido freight wins when pedido is positive, nota freight is used otherwise when
			// nota is positive, and with neither both columns are 0.
			if(pedido != null && pedido > 0) {
				buffer.append(" , pe.ped_valorfrete as valorFrete");
				// Per-unit freight divides by all received quantities of the conferência; a pedido
				// freight of 60 over receipts of 20 and 40 gives 1.0.
				buffer.append(" , pe.ped_valorfrete/sum(cem.cem_qtderecebida) as frete");
			} else if(nota != null && nota > 0) {
				buffer.append(" , ne.nfi_valorfrete as valorFrete");
				buffer.append(" , ne.nfi_valorfrete/sum(cem.cem_qtderecebida) as frete");
			} else {
				buffer.append(" , 0 as valorFrete");
				buffer.append(" , 0 as frete");
			}
			buffer.append(" from lanctoestoque le");
			buffer.append(" join conferenciaentradalanctoestoque cele on le.fil_codigo = cele.fil_codigo and le.lce_codigo = cele.lce_codigo");
			buffer.append(" left join conferenciaentradamaterial cem on le.fil_codigo = cem.fil_codigo and cele.cen_codigo = cem.cen_codigo");
			buffer.append(" left join conferenciaentrada ce on ce.fil_codigo = cem.fil_codigo and ce.cen_codigo = cem.cen_codigo");
			buffer.append(" left join notafiscal ne on ce.fil_codigo = ne.fil_codigo and ce.nfi_codigo = ne.nfi_codigo");
			buffer.append(" left join pedido pe on ce.fil_codigo = pe.fil_codigo and ce.ped_codigo = pe.ped_codigo");
			buffer.append(" where le.fil_codigo = ").append(codigoFilial);
			buffer.append(" and le.lce_tipo = 'E'");
			buffer.append(" and le.lce_tipoorigem = 'C'");
			buffer.append(" and ce.usr_codcancelamento is null");
			if(nota != null && nota > 0)
				buffer.append(" and ce.nfi_codigo is not null and ce.nfi_codigo > 0 ");
			if(pedido != null && pedido > 0)
				buffer.append(" and pe.ped_codigo is not null and pe.ped_codigo > 0 ");
			buffer.append(" and le.lce_codigo = ").append(rs.getInt("codigo"));
			buffer.append(" group by ce.cen_codigo");
			// The group by gets the same freight column chosen in the select list, so the
			// aggregate query stays consistent with it.
			if(pedido != null && pedido > 0) {
				buffer.append(" , pe.ped_valorfrete");
			} else if(nota != null && nota > 0) {
				buffer.append(" , ne.nfi_valorfrete");
			}
			buffer.append(" order by ce.cen_codigo desc");
			buffer.append(" limit 1");
			ResultSet res = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
			if (res.next()) {
				materialBean = (MaterialBean) getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial), false, null, null, true, true);
				// Stores the conferência code, the total freight and the per-unit freight on the
				// freshly loaded bean.
				materialBean.setCodigoUltimaCompraCen(res.getInt("cen_codigo"));
				materialBean.setFreteUltimaCompra(res.getDouble("valorFrete"));
				materialBean.setCalculoRateioFreteUltimaCompra(res.getDouble("frete"));
			}
		}
		return materialBean;
	}
	
	/**
	 * Finds the non-excluded pedido with the largest code containing the material and attaches its
	 * code and freight per unit; returns null when no such pedido exists.
	 */
	public AbstractThreadBean getBeanPED(Integer codigoFilial, Integer codigoMaterial) throws SQLException, ThreadDaoException {
		MaterialBean materialBean = null;
		StringBuilder buffer = new StringBuilder();
		buffer.append(" select");
		buffer.append(" ped.ped_codigo");
		buffer.append(" from pedido ped");
		buffer.append(" join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo");
		buffer.append(" where ped.fil_codigo = ").append(codigoFilial);
		buffer.append(" and ped.ped_dataexclusao is null");
		buffer.append(" and pma.mat_codigo = ").append(codigoMaterial);
		buffer.append(" order by ped.ped_codigo desc");
		buffer.append(" limit 1");
		ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
		if (rs.next()) {
			buffer.delete(0, buffer.length());
			buffer.append(" select");
			buffer.append(" ped.ped_codigo,");
			// Divides the pedido freight by the quantity summed over all its material lines, so
			// freight 50 over lines of 5 and 20 gives 2.0.
			buffer.append(" ped.ped_valorfrete/sum(pma.pma_quantidade) as frete");
			buffer.append(" from pedido ped");
			buffer.append(" join pedidomaterial pma on ped.fil_codigo = pma.fil_codigo and ped.ped_codigo = pma.ped_codigo");
			buffer.append(" where ped.fil_codigo = ").append(codigoFilial);
			buffer.append(" and ped.ped_codigo = ").append(rs.getString("ped_codigo"));
			buffer.append(" and ped.ped_dataexclusao is null");
			buffer.append(" group by ped.ped_codigo, ped.ped_valorfrete");
			buffer.append(" order by ped.ped_codigo desc");
			buffer.append(" limit 1");
			ResultSet res = Conexao.executeQuery(Conexao.getStatement(), buffer.toString());
			if (res.next()) {
				// The bean is loaded with lots and alternatives only when the second query returns
				// a row.
				materialBean = (MaterialBean) getBean(String.valueOf(codigoFilial), String.valueOf(codigoMaterial), false, null, null, true, true);
				materialBean.setCodigoUltimaCompraPed(res.getInt("ped_codigo"));
				materialBean.setCalculoRateioFreteUltimaCompra(res.getDouble("frete"));
			}
		}
		return materialBean;
	}
}
