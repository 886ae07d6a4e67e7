package evtevex.laboratorio.cadastro;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.model.vo.cadastro.DetalheTabelaPrecoMetodologiaVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaHospitalVO;
import evtevex.model.vo.cadastro.tabelaPreco.PrecosAlterados;
import evtevex.service.cadastro.TabelaPrecoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.apache.commons.codec.binary.Base64;

/**
 * Exam registration form. Each save method below writes one child table, keyed by branch, exam
 * code and collection material, and replicates rows through gravaAutoCopia according to the exam
 * copy parameter.
 */
public class Exame extends FrmCadPadrao implements ActionListener {
	TTextField txtSinonimo = new TTextField(200);
	JTextArea txtDiagnostico = new JTextArea();
	TTextField txtDescricao = new TTextField(200);
	JTextArea txtInterferencia = new JTextArea();
	JComboBox comboUsuarioWeb = new JComboBox<>();
	/**
	 * When true, every price row is saved and gets a history entry, whether or not it was altered.
	 */
	private boolean copiaMaterial = false;
	
	/**
	 * Writes one row per group of the material. With no groups, nothing is written. sd is cleared
	 * before each row so fields from the previous row are not carried over.
	 */
	private void salvaExameMatGrupo(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountGrupos() > 0) {
			sd.setTabela("examematgrupo");
			for (int i = 0; i < modelo.getCountGrupos(); i++) {
				Grupos g = modelo.getGrupos(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("grp_codigo", 0, false, true, StringUtil.textoDBEscape(g.getCodigo()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	/**
	 * Writes one row per agreement/deadline pair of the material. With an empty list, nothing is
	 * written.
	 */
	private void salvaExameMatConvenioPrazo(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrazos() > 0) {
			sd.setTabela("examematconvenioprazo");
			for (int i = 0; i < modelo.getCountPrazos(); i++) {
				Prazos p = modelo.getPrazos(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("con_codigo", 2, false, true, Integer.valueOf(p.getCodigoConvenio()));
				sd.adicionaCampo("prz_codigo", 2, false, true, Integer.valueOf(p.getCodigoPrazo()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	/**
	 * Writes one row per principle, with its message and the four increase/decrease flags.
	 */
	private void salvaExamesPrincipios(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrincipio() > 0) {
			sd.setTabela("examesprincipios");
			for (int i = 0; i < modelo.getCountPrincipio(); i++) {
				Principio p = modelo.getPrincipios(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("prc_codigo", 2, false, true, Integer.valueOf(p.getCodigo()));
				// Messages longer than 1000 characters are cut to the first 1000 before saving.
				// This also changes the message held in the model's Principio. A 1500-character
				// text is stored and kept as its first 1000 characters.
				if (!Funcoes.textoVazio(p.getMensagem()) && p.getMensagem().length() > 1000) p.setMensagem(p.getMensagem().substring(0, 1000));
				sd.adicionaCampo("exp_mensagem", 0, true, false, StringUtil.textoDBEscape(p.getMensagem()));
				sd.adicionaCampo("exp_aumentoa", 4, true, false, Boolean.valueOf(p.getAumentoA()));
				sd.adicionaCampo("exp_aumentof", 4, true, false, Boolean.valueOf(p.getAumentoF()));
				sd.adicionaCampo("exp_diminuia", 4, true, false, Boolean.valueOf(p.getDiminuiA()));
				sd.adicionaCampo("exp_diminuif", 4, true, false, Boolean.valueOf(p.getDiminuiF()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	private void salvaDetalheTabelaPrecoMetodologia(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountPrecos() > 0) {
			// This parameter picks the target table. The methodology table also keys on met_codigo
			// and uses dtm_ columns. The plain table keys only on the price table and uses dtp_
			// columns.
			if (ParametrosGerais.getPrecoMetodologia()) {
				sd.setTabela("detalhetabelaprecometodologia");
				for (int i = 0; i < modelo.getCountPrecos(); i++) {
					// Rows are written only for prices flagged as altered, unless copiaMaterial is
					// set. In that case every price of the material is written, so the copy
					// receives the full set.
					Precos c = (Precos) modelo.getPrecos(i).clone();
					if (c.getAlterado() || copiaMaterial) {
						sd.limpar();
						sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
						sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
						sd.adicionaCampo("tpe_codigo", 2, false, true, Integer.valueOf(c.getCodigo()));
						sd.adicionaCampo("met_codigo", 2, false, true, c.getCodigoMetodologia());
						// The key columns are sent alone with operation 1 first. The value columns
						// are added only after that call, and the same row is then saved again
						// with operation 0. Moving the value fields above the first call would
						// change what the operation-1 pass receives.
						sd.setOperacao(1);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
						sd.adicionaCampo("dtm_valor", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getValor())));
						sd.adicionaCampo("dtm_percentual", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getPercentual())));
						sd.adicionaCampo("dtm_proibido", 4, true, false, Boolean.valueOf(c.getProibido()));
						sd.adicionaCampo("dtm_codamb", 0, true, false, StringUtil.textoDBEscape(c.getAMB()));
						sd.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDBEscape(c.getPorte()));
						sd.setOperacao(0);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
					}
				}
			} else {
				// Same two-pass write as the methodology branch, without met_codigo in the key.
				sd.setTabela("detalhetabelapreco");
				for (int i = 0; i < modelo.getCountPrecos(); i++) {
					Precos c = (Precos) modelo.getPrecos(i).clone();
					if (c.getAlterado() || copiaMaterial) {
						sd.limpar();
						sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
						sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
						sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
						sd.adicionaCampo("tpe_codigo", 2, false, true, Integer.valueOf(c.getCodigo()));
						sd.setOperacao(1);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
						sd.adicionaCampo("dtp_valor", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getValor())));
						sd.adicionaCampo("dtp_percentual", 2, true, false, Funcoes.limpaDecimal(String.valueOf(c.getPercentual())));
						sd.adicionaCampo("dtp_proibido", 4, true, false, Boolean.valueOf(c.getProibido()));
						sd.adicionaCampo("dtp_codamb", 0, true, false, StringUtil.textoDBEscape(c.getAMB()));
						sd.adicionaCampo("tpp_porte", 0, true, false, StringUtil.textoDBEscape(c.getPorte()));
						sd.setOperacao(0);
						DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
					}
				}
			}
		}
	}

	/**
	 * Uses the same filter as the price save (altered, or copiaMaterial), so history is recorded
	 * for exactly the rows that were written. The current price rows are read through
	 * Conexao.getStatement(), not the statement used for saving.
	 */
	private void registraHistoricoExameValores(DadosModelo modelo) throws NumberFormatException, SQLException {
		boolean isTabelaPrecoMetodologia = ParametrosGerais.getPrecoMetodologia();
		for (int i = 0; i < modelo.getCountPrecos(); i++) {
			Precos c = (Precos) modelo.getPrecos(i).clone();
			if (c.getAlterado() || copiaMaterial) {
				DadosMaterial dm = new DadosMaterial(modelo.getCodMatCol(), txtDescricao.getTextDBEscape(), false, false);

				PrecosAlterados precos = new PrecosAlterados(modelo.getCodExame(), dm, txtDescricao.getTextDBEscape(), c.getAMB(), c.getValor().doubleValue(),
						c.getPercentual().doubleValue(), c.getPorte(), c.getProibido(), 2, null, null);
				List<DetalheTabelaPrecoMetodologiaVO> listaDtp = new TabelaPrecoService().buscarPreco(Conexao.getStatement(), Integer.valueOf(Variaveis.filialPadrao), String.valueOf(c.getCodigo()), isTabelaPrecoMetodologia);
				new TabelaPrecoService().registrarHistoricoExame(precos, String.valueOf(c.getCodigo()), isTabelaPrecoMetodologia, listaDtp);
			}
		}
	}

	/**
	 * Writes one row per material used, storing the type as a one-letter code.
	 */
	private void salvaMaterialExame(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountMaterialUtilizado() > 0) {
			sd.setTabela("materialexame");
			for (int i = 0; i < modelo.getCountMaterialUtilizado(); i++) {
				MaterialUtilizado m = modelo.getMaterialUtilizado(i);

				// Any value matching none of the known types is stored as "Q". getUtilizado() must
				// not be null, because equalsIgnoreCase is called on it.
				String utilizado = "Q";
				if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("C"))) {
					utilizado = "C";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("T"))) {
					utilizado = "T";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("R"))) {
					utilizado = "R";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("I"))) {
					utilizado = "I";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("E"))) {
					utilizado = "E";
				} else if (m.getUtilizado().equalsIgnoreCase(Tipos.tipoMaterialUtilizadoUtilizar("G"))) {
					utilizado = "G";
				}

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("mat_codigo", 2, false, true, Integer.valueOf(m.getCodigo()));
				sd.adicionaCampo("mex_utilizado", 0, true, false, StringUtil.textoDBEscape(utilizado));
				sd.adicionaCampo("mex_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(m.getQtde())));
				sd.adicionaCampo("mex_cobrarbalcao", 4, true, false, Boolean.valueOf(m.getCobrarBalcao()));
				sd.adicionaCampo("mex_perguntarquantidade", 4, true, false, Boolean.valueOf(m.isPerguntarQuantidade()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	/**
	 * Writes one row per triage container, with volume, quantity and interface flag.
	 */
	private void salvaRecipTriagem(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountRecipienteTriagem() > 0) {
			sd.setTabela("reciptriagem");
			for (int i = 0; i < modelo.getCountRecipienteTriagem(); i++) {
				RecipienteTriagem rt = modelo.getRecipienteTriagem(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("rec_codigo", 2, false, true, Integer.valueOf(rt.getCodigo()));
				sd.adicionaCampo("rtr_volume", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rt.getVolume())));
				sd.adicionaCampo("rtr_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rt.getQtde())));
				sd.adicionaCampo("rtr_interface", 4, true, false, Boolean.valueOf(rt.getInterfaciar()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}

	/**
	 * Writes one row per collection container, with volume, quantity and interface flag.
	 */
	private void salvaRecipColeta(Statement st, SalvaDados sd, String codigo, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getCountRecipienteColeta() > 0) {
			sd.setTabela("recipcoleta");
			for (int i = 0; i < modelo.getCountRecipienteColeta(); i++) {
				RecipienteColeta rc = modelo.getRecipienteColeta(i);

				sd.limpar();
				sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
				sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(codigo));
				sd.adicionaCampo("mco_codigo", 2, false, true, modelo.getCodMatCol());
				sd.adicionaCampo("rec_codigo", 2, false, true, Integer.valueOf(rc.getCodigo()));
				sd.adicionaCampo("rco_volume", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rc.getVolume())));
				sd.adicionaCampo("rco_qtde", 2, true, false, Funcoes.limpaDecimal(String.valueOf(rc.getQtde())));
				sd.adicionaCampo("rco_interface", 4, true, false, Boolean.valueOf(rc.getInterfaciar()));
				DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());
			}
		}
	}
	
	/**
	 * Each entry supplies its own exam code rather than the code passed to the other save methods.
	 * Entries marked excluido are skipped, and a null or empty list writes nothing.
	 */
	private void salvarExamematColetaHospital(Statement st, SalvaDados sd, DadosModelo modelo) throws SQLException, SalvaDadosException {
		if (modelo.getIntegracoesHospitais() != null && !modelo.getIntegracoesHospitais().isEmpty()) {
			for (ExameMatColetaHospitalVO emch : modelo.getIntegracoesHospitais()) {
				if (!emch.isExcluido()) {
					sd.limpar();
					sd.setTabela("examematcoletahospital");
					sd.adicionaCampo("fil_codigo", 2, false, true, Variaveis.filialPadrao);
					sd.adicionaCampo("exa_codigo", 0, false, true, StringUtil.textoDBEscape(emch.getExame().getCodigo()));
					sd.adicionaCampo("mco_codigo", 0, false, false, emch.getMatColeta().getCodigo());
					sd.adicionaCampo("emh_sistema", 0, false, false, StringUtil.textoDBEscape(emch.getSistema().getCodigo()));
					sd.adicionaCampo("emh_xmlconfiguracao", 0, false, false, StringUtil.textoDBEscape(emch.getXmlConfiguracao()));
					DBUtil.gravaAutoCopia(st, sd, "fil_codigo", ParametrosGerais.getCopiaExame());	
				}	
			}
		}
	}
	
	/**
	 * colunas holds name/value pairs: each even index is a column name and the next odd index is
	 * its value.
	 */
	private void gravaImagemAssinaturaExame(Statement st, String codigo) throws SQLException, SalvaDadosException {
		String colunas[] = new String[16];
		colunas[0] = "codigoBase";
		colunas[1] = Variaveis.codigoBaseWeb;
		colunas[2] = "codigoExame";
		colunas[3] = codigo;
		colunas[4] = "assinaturaPadraoExame";
		
		// If the selected item is not an ObjetoUsuarioAssinatura, the signature is sent as an
		// empty string.
		if(comboUsuarioWeb.getSelectedItem() instanceof ObjetoUsuarioAssinatura) {
			ObjetoUsuarioAssinatura usuario = (ObjetoUsuarioAssinatura) comboUsuarioWeb.getSelectedItem();
			String imagem64 = "";
			
			if(usuario.getAssinatura() != null){
				try {
					// If encoding fails, the error is shown and the signature stays empty. Saving
					// still continues.
					imagem64 = new Base64().encodeAsString(ImagemUtils.imageToByte(usuario.getAssinatura().getImage()));
				} catch (Exception ex) {
					ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "Exame: 2253");
				}
			}
			
			colunas[5] = imagem64;
		}else {
			colunas[5] = "";
		}
		
		colunas[6] = "descricaoExame";
		colunas[7] = txtDescricao.getText();
		colunas[8] = "sinonimoExame";
		colunas[9] = txtSinonimo.getTextDB();
		colunas[10] = "interferenciaExame";
		colunas[11] = txtInterferencia.getText();
		colunas[12] = "diagnosticoExame";
		colunas[13] = txtDiagnostico.getText();
		
		// The export entry is created only when web export is enabled for the branch. The web copy
		// below runs in every case.
		if(Variaveis.exportarWebFilial) {
			DBUtil.insereExportaWeb(st, "exames", "A", ParametrosGerais.getCopiaExame(), colunas);
		}
		DBUtil.gravaAutoCopiaWeb("exames", Variaveis.filialPadrao, ParametrosGerais.getCopiaExame(), st, colunas, 1, "A", true);
	}
}
