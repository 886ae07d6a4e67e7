package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import java.awt.Image;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.codec.binary.Base64;

public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {

	private JPanel panelCaixa = new JPanel(null);
	private TTextField txtCodRequisicao = new TTextField(12, 1);

	private TAvisoLabel labelVPaciente = new TAvisoLabel();
	private JLabel labelVIdade = new JLabel();
	private TAvisoLabel labelVSexo = new TAvisoLabel();
	private JLabel labelVNasc = new JLabel();
	private JLabel labelSaldo = new JLabel("Saldo: ");
	private JLabel labelFoto = new JLabel();
	private ImageIcon fotoPaciente = null;
	private int codigoPaciente = -1;
	private JTable tableMultiguia = new JTable();
	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] { "Código", "Data" }, new int[] { 60, 0 }, tableMultiguia);
	private boolean isExibirMultiguia = false;
	private boolean isExibirAlertas = false;
	private int status = 1;

	private double saldo = 0d;
	private Caixa caixa = new Caixa(this);
	private DadosConvenios convenio;
	private DadosConvenios convenioRepasse = null;
	private String tempoDum = "";
	private Double volume = 0.0;
	private String tempo = "";
	private boolean deviaGuiaRepasse = false;

	/**
	 * Leading zeros are lost in parsing: "0200700103" becomes 200700103.
	 */
	private final long ACESSO_ALTERAR_DESCONTO = Long.parseLong("0200700103");
	private final long ACESSO_ALTERAR_ACRESCIMO = Long.parseLong("0200700104");
	private final long ACESSO_MOVIMENTAR_CAIXA = Long.parseLong("0200700105");
	private final long ACESSO_ALTERAR_DATA_CAIXA = Long.parseLong("0200700117");
	private final long ACESSO_ALTERAR_CONTA_CAIXA = Long.parseLong("0200700118");
	private final long ACESSO_ESTORNAR_PAGAMENTO = Long.parseLong("0200700119");
	private final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200700120");
	private final long ACESSO_ESTORNO_REPASSE_CAIXA = Long.parseLong("0200700123"); 
	private final long ACESSO_SALVAR_SEM_PAGADOR = Long.parseLong("0200700124");

	private Caixa[] registroCaixa;

	//Código do hospital de origem da integração
	private String integracaoHospital = null;
	
	private String codigoDestino = "";

	private String reqPeso = "";
	private String reqAltura = "";
	
	private boolean obrigaPeso = false;
	private boolean obrigaAltura = false;

	/**
	 * Builds the exam query for one requisition of the current branch. Deleted exams are left out.
	 * Rows are ordered by sector when that parameter is set, then by page, order, exam and
	 * material.
	 */
	private String getSqlExame(String requisicao) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.exa_codigo, a.mco_codigo, a.exr_datamaterial, a.usr_codmaterial, a.exr_dataentregaprev, a.exr_motivorecoleta, ");
		sql.append("a.exr_matexterno, a.exr_situacao, a.exr_resposta, a.exr_intervalojejum, a.exr_datarecoleta, a.usr_codrecoleta, ");
		sql.append("a.exr_vlrchexame, a.exr_vlrexame, a.exr_vlrmaterial, a.exr_valorporte, ");
		sql.append("a.exr_valorcusto, a.exr_porte, a.exr_valoruco, a.exr_valorchexamerepasse, ");
		sql.append("a.exr_valorchrepasse, a.exr_valorporterepasse, a.exr_valorcustorepasse, a.exr_resposta, ");
		sql.append("a.exr_valorucorepasse, a.exr_porterepasse, a.exr_avisarentrega, a.exr_tempodiurese, a.exr_volumediurese, a.mrc_codigo ");
		sql.append(", d.emc_obrigapeso");
		sql.append(", d.emc_obrigaaltura, d.emc_pergunta");	
		sql.append(", a.exr_coletaincorreta, a.usr_codcoletaincorreta, a.exr_motivocoletaincorreta, a.exr_notificacao, a.exr_integracaohospital ");
		sql.append(" from examerequisicao a ");
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append("left join examesetor b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo ");
		}
		sql.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and a.exa_codigo = d.exa_codigo and a.mco_codigo = d.mco_codigo ");
		sql.append("where a.fil_codigo = ");
		sql.append(getCodigoFilial());
		sql.append(" and a.req_codigo = ");
		// Parsing to long lets only a number reach the SQL. Text that is not numeric throws
		// NumberFormatException before any query runs.
		sql.append(Long.parseLong(requisicao.trim()));
		sql.append(" and a.exr_excluido = false ");
		// The filter on b.ese_default keeps only exams that have a default sector row, so exams
		// without one are left out when sorting by sector.
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append(" and b.ese_default = true ");
		}
		sql.append("order by ");
		if (ParametrosGerais.getOrdenarSetor()) {
			sql.append("b.set_codigo, ");
		}
		sql.append("d.emc_pagina, d.emc_ordem, a.exa_codigo, a.mco_codigo ");

		return sql.toString();
	}
	
    private String getExameResposta(String requisicao,String codigoExame) throws SQLException {
    	String exameResposta = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select a.exa_codigo, a.mco_codigo, ");
		sql.append(" a.exr_situacao, a.exr_resposta ");
		sql.append(" from examerequisicao a ");
		sql.append("where a.fil_codigo = ");
		sql.append(getCodigoFilial());
		sql.append(" and a.req_codigo = ");
		sql.append(Long.parseLong(requisicao.trim()));
		sql.append(" and a.exa_codigo =upper('");
		// aspas simples duplicadas para não quebrar o literal SQL
		sql.append(codigoExame == null ? null : codigoExame.replace("'", "''"));
		sql.append("') and a.exr_excluido = false ");
		sql.append("order by ");
		sql.append("a.exa_codigo, a.mco_codigo ");		

		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());
		
		// With several rows, the answer from the last one wins. With no rows, "" is returned. A
		// SQL null answer is returned as null.
		while (rs.next()) {
			exameResposta = rs.getString("exr_resposta");			
		}
		
		return exameResposta;
	}

	/**
	 * Runs the requisition query. carregarCaixa sets up or reuses the cashier and the balance.
	 * carregarInformacoes adds the multiguia row and fills the patient fields. The query must
	 * return the req_, pac_ and con_ columns read below.
	 */
	private boolean carregarInformacoesRequisicao(String requisicao, String sql, boolean carregarCaixa, boolean carregarInformacoes) throws Exception {
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		Statement st3 = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql);
				
		if (rs.next()) {
			if (carregarCaixa) {
				// This row index also indexes registroCaixa, so the array must line up with the
				// rows of modeloMultiguia.
				int colunaRequisicao = modeloMultiguia.localizar(0, requisicao);
				// A cashier already built for this multiguia row is reused, so the database is not
				// read again. The panel stays open only while the amount paid differs from the
				// total.
				if (registroCaixa != null && registroCaixa[colunaRequisicao] != null) {
					panelCaixa.setVisible(!registroCaixa[colunaRequisicao].getTotalPago().equals(registroCaixa[colunaRequisicao].getValorTotal()));
					
					if (panelCaixa.isVisible()) {
						saldo = registroCaixa[colunaRequisicao].getValorRestante();
					}
				} else {
					convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
					caixa = new Caixa(null);
					caixa.setDadosConvenio(convenio);
					// A null or empty column becomes 0 before it reaches the cashier.
					caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0 : rs.getDouble("req_desconto"));
					caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0 : rs.getDouble("req_acrescimo"));
					caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0 : rs.getDouble("req_vlracrescimo"));
					caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0 : rs.getDouble("req_vlrdesconto"));
					caixa.setValorExames(rs.getDouble("req_vlrexames"));
					caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
					// new BigDecimal(double) keeps the binary value of the double, for example 0.1
					// becomes 0.1000000000000000055….
					caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
					caixa.setFilial(getCodigoFilial());
					caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
					caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
					if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
						convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
						caixa.setConvenioRepasseSelecionado(convenioRepasse);
					}
		
					this.deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
					caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
					caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
					caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
					caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
					caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
					caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
					caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
					
					caixa.setObs(rs.getString("req_notacaixa"));
	
					// The payer CPF is used only if it contains a digit; otherwise the patient's
					// CPF is used.
					caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"), Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));
					caixa.setDataRequisicao(rs.getDate("req_data"));
					caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
					caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
					caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
					caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
					caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
					// When the DMED payer parameter is on, payer data is required unless the user
					// has the save-without-payer access. When the parameter is off, saving without
					// a payer is always allowed.
					boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
					caixa.setSalvarSemPagador(!exigir);
					caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
					caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
		
					// The cashier needs an int here, while getSqlExame accepts a long. A code
					// above Integer.MAX_VALUE fails only at this point.
					caixa.setCodigoRequisicao(getCodigoFilial(), Integer.parseInt(requisicao), true);
					caixa.posicionaFoco(1);
					// A freshly built cashier opens the panel only when something is still owed.
					// For example, a total of 100.00 with 100.00 paid keeps it hidden.
					panelCaixa.setVisible(caixa.getValorRestante() > 0);
					if (panelCaixa.isVisible()) {
						saldo = caixa.getValorRestante();
						if (isExibirMultiguia) {
							// The cashier is kept per multiguia row only when the table is shown
							// and a balance remains. A fully paid requisition is rebuilt from the
							// database on every load.
							registroCaixa[colunaRequisicao] = caixa;
						}
					}
				}
				labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
			}

			if (carregarInformacoes) {
				Object[] requisicao2 = new Object[] { requisicao, Funcoes.formataData(rs.getDate("req_data")), null, rs.getString("con_fantasia"), rs.getString("med_nome"),
						DBUtil.campoNull(rs.getString("req_dataentregaprev")) ? "" : Funcoes.formataData(rs.getDate("req_dataentregaprev")),
						DBUtil.campoNull(rs.getString("req_horaentregaprev")) ? "" : Funcoes.formataHora(rs.getTime("req_horaentregaprev"), false),
						rs.getBoolean("req_avisarpaciente"), rs.getBoolean("req_dataentregamanual") };

				//Requisição Multi guia ou não
				modeloMultiguia.addLine(requisicao2);

				// Re-sorting by the code column after every insert keeps multiguia rows in
				// requisition order whatever order they load in.
				modeloMultiguia.ordenarColunaSemTrocarSentido(0);
				
				codigoDestino = rs.getString("des_codigo");

				fotoPaciente = null;
				// A photo that fails to decode is only logged. The layout is still recomputed and
				// the load continues.
				if (!DBUtil.campoNull(rs.getString("pac_foto")) && !Funcoes.textoVazio(rs.getString("pac_foto"))) {
					String imagem64 = rs.getString("pac_foto");
					Base64 decoder = new Base64();
					try {
						fotoPaciente = new ImageIcon(decoder.decode(imagem64));
						labelFoto.setIcon(new ImageIcon(fotoPaciente.getImage().getScaledInstance(90, 80, Image.SCALE_SMOOTH)));
						labelFoto.revalidate();
						labelFoto.repaint();
						labelFoto.getTopLevelAncestor().repaint();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Called whenever a photo string exists, even if decoding failed.
					posicionaComponentes();
				}
				
				codigoPaciente = rs.getInt("pac_codigo");
				labelVPaciente.setText(rs.getString("pac_nome"));
				labelVPaciente.setNomeSocial(rs.getString("pac_nomesocial"));
				labelVSexo.setGenero(rs.getString("pac_genero"));
				labelVIdade.setText(rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")));
				labelVIdade.setToolTipText(Funcoes.getIdadePorExtenso(rs.getDate("pac_datanasc"), rs.getDate("req_data")));

				Date d = rs.getDate("pac_datanasc");
				if (d != null) {
					labelVNasc.setText(Funcoes.formataData(d));
				}
				labelVSexo.setText(Tipos.tipoSexo(rs.getString("pac_sexo")));

				reqPeso   = rs.getString("req_peso");
				reqAltura = rs.getString("req_altura");
				
				if (rs.getBoolean("req_deveguia") && !isExibirAlertas)
					Funcoes.mensagem(this, "Requisição sem guia.", JOptionPane.WARNING_MESSAGE);
				if (rs.getBoolean("pac_imprimircarteira") && !isExibirAlertas)
					Funcoes.mensagem(this, "O paciente tem carteira para ser impressa.", JOptionPane.WARNING_MESSAGE);

				integracaoHospital = rs.getString("req_integracaohospital");
	
				Date dataDum = rs.getDate("req_dum");
				if (dataDum != null) {
					tempoDum = Funcoes.formataData(dataDum);
				}
				
				// Pending items are shown only for the requisition typed in the field, not for the
				// others loaded with it.
				if (txtCodRequisicao.getText().equals(requisicao)) {
				    String paciente = rs.getString("pac_codigo");
				    new ApresentarPendencias(requisicao, getCodigoFilial(), paciente, st, isExibirMultiguia);
				}
				
				// After the first load, the missing-guide and print-card warnings are not shown
				// again for the other multiguia requisitions.
				isExibirAlertas = true;
			}

		} else {
			// Marks the load as failed for the return value below.
			requisicao = null;
			Funcoes.mensagem(this, "Requisição não localizada", JOptionPane.WARNING_MESSAGE);
			txtCodRequisicao.selectAll();
			ScreenUtil.requisitarFoco(txtCodRequisicao);
		}

		Conexao.fecharStatement(st, st2, st3);
		// requisicao is set to null when no row is found, so the result reports whether the
		// requisition was missing.
		return Funcoes.objectIsNull(requisicao);
	}

	/**
	 * Returns the selected table row (-1 when none) while the multiguia table is visible.
	 * Otherwise it returns the requisition number typed in the field.
	 */
	private int validaRequisicaoMultiguia() {
		//Valida requisição para critérios da multiguia.
		if (tableMultiguia.isVisible()) {
			return tableMultiguia.getSelectedRow();
		} else {
			return Integer.parseInt(txtCodRequisicao.getText());

		}
	}

	/**
	 * Stores this requisition's exam grid in column 2 of its multiguia row. The status becomes 3
	 * only when at least one exam was found.
	 */
	private void carregarExame(String requisicao, String sql) throws SQLException {
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, sql.toString());

		ModeloGridTable modelo = new ModeloGridTable(new String[0]);
		while (rs.next()) {
			DadosMaterial mat = ExameUtil.getDadosMaterial(getCodigoFilial(), rs.getInt("mco_codigo"));
			DadosExames d = ExameUtil.getDadosExame(getCodigoFilial(), rs.getString("exa_codigo"), mat);
			mat.setShowAbreviatura(true);
		    
			// These are overwritten on every row, so the last exam read decides whether weight and
			// height are required.
			obrigaPeso = rs.getBoolean("emc_obrigapeso");
			obrigaAltura = rs.getBoolean("emc_obrigaaltura");
			
			d.setValorCH(rs.getBigDecimal("exr_vlrchexame"));
			d.setValorExame(rs.getBigDecimal("exr_vlrexame"));
			d.setValorMaterial(rs.getBigDecimal("exr_vlrmaterial"));
			// The total is exam plus material, for example 30.00 + 5.50 = 35.50.
			d.setValor(d.getValorExame().add(d.getValorMaterial()));
			d.setValorPorte(rs.getBigDecimal("exr_valorporte"));
			d.setCusto(rs.getBigDecimal("exr_valorcusto"));
			d.setPorte(rs.getString("exr_porte"));
			d.setUco(rs.getBigDecimal("exr_valoruco"));
			d.setPerguntas(rs.getString("emc_pergunta"));
			d.setRespostaPergunta(rs.getString("exr_resposta"));
			d.setValorExameRepasse(rs.getBigDecimal("exr_valorchexamerepasse"));
			d.setValorCHRepasse(rs.getBigDecimal("exr_valorchrepasse"));
			d.setValorPorteRepasse(rs.getBigDecimal("exr_valorporterepasse"));
			d.setCustoRepasse(rs.getBigDecimal("exr_valorcustorepasse"));
			d.setPorteRepasse(rs.getString("exr_porterepasse"));
			d.setUcoRepasse(rs.getBigDecimal("exr_valorucorepasse"));

			// These locals hide the fields of the same name, so the fields are not changed here.
			String tempo = rs.getString("exr_tempodiurese") != null ? rs.getString("exr_tempodiurese") : "";
			// A null or non-positive volume becomes 0.0.
			Double volume = rs.getDouble("exr_volumediurese") > 0 ? rs.getDouble("exr_volumediurese") : 0.0;

			boolean acaoCancelarRecoleta = Boolean.FALSE;

			// The question column shows the stored answer when there is one. Otherwise it shows
			// the question if a status exists, or "" if not. Diuresis time and volume are shown
			// only when the exam requires them.
			modelo.addLine(
			        new Object[] { 
			                d.getCodigo(), 
			                mat, 
			                d.getDescricao(), 
			                DBUtil.campoNull(rs.getString("exr_datamaterial")) ? null : Funcoes.timestampToDate(rs.getString("exr_datamaterial")),
			                DBUtil.campoNull(rs.getString("exr_dataentregaprev")) ? null : 	Funcoes.timestampToDate(rs.getString("exr_dataentregaprev")),
			                rs.getString("exr_situacao"), 
			                d,
			                rs.getString("usr_codmaterial"), 
			                rs.getBoolean("exr_matexterno") ? "*" : "",
			                !StringUtil.isEmpty(rs.getString("exr_resposta")) ? 
			                        rs.getString("exr_resposta"): 
			                        !StringUtil.isEmpty(rs.getString("exr_situacao")) ? rs.getString("emc_pergunta"): "", 
			                new Boolean(false),
			                DBUtil.campoNull(rs.getString("exr_intervalojejum")) ? "" : rs.getString("exr_intervalojejum"), 
			                rs.getString("exr_situacao"), 
			                DBUtil.campoNull(rs.getString("exr_datarecoleta")) ? null : Funcoes.timestampToDate(rs.getString("exr_datarecoleta")),
			                rs.getString("usr_codrecoleta"), 
			                rs.getString("exr_motivorecoleta"), 
			                rs.getBoolean("exr_avisarentrega"),
			                d.getObrigaTempoDiurese() ? tempo : "",
			                d.getObrigaVolume() ? volume : 0.0,
			                rs.getString("mrc_codigo"), 
			                acaoCancelarRecoleta,
			                rs.getBoolean("exr_coletaincorreta") ? "*" : "", 
			                rs.getString("usr_codcoletaincorreta"), 
			                rs.getString("exr_motivocoletaincorreta"),
			                rs.getString("exr_notificacao"), 
			                false, 
			                rs.getString("exr_integracaohospital") });
		}
		if (modelo.getRowCount() > 0) {
			modeloMultiguia.setValueAt(modelo, modeloMultiguia.localizar(0, requisicao), 2);
			status = 3;
		}
	}
}
