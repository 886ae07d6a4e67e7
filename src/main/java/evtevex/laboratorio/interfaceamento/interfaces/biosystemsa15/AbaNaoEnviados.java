/*
 * Sends exams from the unsent-exams table to the analyser, one table row at a time or as a batch
 * picked in the ExameLote dialog. lote() reads the dialog's chosen requests, takes one interface
 * listener from the first of them, and calls transmiteExames for each matching table row.
 * transmiteExames looks up the material and exam pairs of a row in examerequisicaorecipiente and
 * sends one request per pair, through the equipment or through the first configured listener. All
 * methods read the inherited tabelaExames by column title through getColIndice. The listener's
 * enviarArquivo runs once, after every selected request has been handled.
 */
package evtevex.laboratorio.interfaceamento.interfaces.biosystemsa15;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.Funcoes;
import evtevex.util.TempoUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {
	
	private JFrame owner;

	/**
	 * Keeps the parent window so lote() can use it as the owner of the batch dialog.
	 */
	public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
		super(parent, equip);
		this.owner = parent;
	}

	@Override
	protected void lote() {
		// Does nothing unless the access check for this code passes and the inherited exam list
		// has at least one entry.
		if (Acesso.getAcesso(1001001003L) && exames != null && exames.size() > 0) {
			ExameLote tela = new ExameLote(owner, exames, getColIndice("Código"), getColIndice("Tubo"), 
					getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento, 
					getColIndice("Cód. Mat."), getColIndice("Interface"), true);
			tela.setVisible(true);
			ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
			ArrayList requisicoes = tela.getRequisicoes();
			InterfaceListener il = null;
			// The listener comes from the first request only and is used for every request in the
			// loop. Its key is the code's filial prefix plus the interface: with 2 filial digits,
			// code "0112345" gives filial "01".
			if (requisicoes.size() > 0) {
				Object tmp[] = (Object[]) requisicoes.get(0);
				String fil_codigo = tmp[getColIndice("Código")].toString();
				String int_codigo = tmp[getColIndice("Interface")].toString();
				fil_codigo = fil_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
				il = (InterfaceListener) equipamento.getSelectedTab().getConfiguracaoPorta(fil_codigo, int_codigo).getInterfacementoListener();
			}
			
			for (int i = 0; i < requisicoes.size(); i++) {
				
				Object req[] = (Object[]) requisicoes.get(i);
				String requisicao = req[getColIndice("Código")].toString();
				String tubo = req[getColIndice("Tubo")].toString();
				String exames = req[getColIndice("Exame")].toString();
				String mco_codigo = req[getColIndice("Cód. Mat.")].toString();
				String int_codigo = req[getColIndice("Interface")].toString();
				String pac_nome = req[getColIndice("Paciente")].toString();
				// The second-to-last element of a request marks a curve. When it holds Boolean
				// true, the first row with the same code is sent whatever its tube and exam. curva
				// is then reset, so later rows must match on tube and exam.
				Object obj = req[req.length - 2];
				boolean curva = false;
				if (obj instanceof Boolean) {
					curva = (Boolean) req[req.length - 2];
				}
				for (int j = 0; j < tabelaExames.getRowCount(); j++) {
					String requisicaoExame = tabelaExames.getValueAt(j, getColIndice("Código")).toString();
					String tuboExame = tabelaExames.getValueAt(j, getColIndice("Tubo")).toString();
					String exame = tabelaExames.getValueAt(j, getColIndice("Exame")).toString();
					// && binds tighter than ||, so a row needs the same code and then either the
					// curve flag or both the same tube and an Exame cell that contains the
					// request's exam text. contains is a substring test: "GLI" also matches
					// "GLIC".
					if (requisicao.equalsIgnoreCase(requisicaoExame) && (curva || tubo.equalsIgnoreCase(tuboExame) && exame.contains(exames))) {
						transmiteExames(j, exames, tubo, true);
						curva = false;
						try {
							// Waits half a second after each transmitted row before checking the
							// next one.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				//Limpa o etiqueta_apoiado do arquivo
				if (req[req.length - 1] != null) {
					// The last element is a label. It is compared with the code plus the tube
					// zero-padded to getDigitosTuboTubo digits: code "01123" and tube "4" with 3
					// digits give "01123004". On a match, the listener's file request at the same
					// index i has its apoiado label cleared.
					String etiqueta = req[req.length - 1].toString();
					String etiquetaRequisicao = requisicao + Funcoes.preencheZero(tubo, ParametrosGerais.getDigitosTuboTubo());
					if (etiqueta.equalsIgnoreCase(etiquetaRequisicao)) {
						if (!il.getRequisicoesArquivos().isEmpty()) {
							il.getRequisicoesArquivos().get(i).setEtiquetaApoiado(null);
						}
					}
				}				
			}

			// Runs only when the selection was non-empty, so a listener was found.
			if (il != null) il.enviarArquivo();
		}
	}

	/**
	 * Transmite o/os exame/exames de uma requisição
	 * @param row
	 * @param exames
	 * @param tubo
	 * @param isCurva
	 */
	public void transmiteExames(int row, String exames, String tubo, boolean isCurva) {
		// A negative row or an empty table sends nothing.
		if (row >= 0 && tabelaExames.getRowCount() > 0) {
			// This configuration's listener is used only when the row has no apoiado code.
			ConfiguracaoSerial conf = Variaveis.equipamentos.get(0);
			String req_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Código"));
			String rec_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Tubo"));
			String mco_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Cód. Mat."));
			String pac_sexo = (String) tabelaExames.getValueAt(row, getColIndice("S"));
			String pac_idade = (String) tabelaExames.getValueAt(row, getColIndice("Ide"));
			String pac_nome = (String) tabelaExames.getValueAt(row, getColIndice("Paciente"));
			String codigoApoiado = "";
			HashMap<String, String> parametro = new HashMap<>();
			// A non-blank apoiado code goes into the parameter map and sends the request through
			// the equipment rather than through the listener.
			if (tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado")) != null) {
				codigoApoiado = (String) tabelaExames.getValueAt(row, getColIndice("Cod. Apoiado"));
				if (!Funcoes.textoVazio(codigoApoiado)) {
					parametro.put("codigoApoiado", codigoApoiado);
				}
			}
			String pac_exames;
			// A blank exames argument falls back to the row's Exame cell. Exam codes are separated
			// by spaces.
			if (Funcoes.textoVazio(exames)) {
				pac_exames = (String) tabelaExames.getValueAt(row, getColIndice("Exame"));
			} else {
				pac_exames = exames;
			}
			String hora = TempoUtil.getCurrentTime();
			String data = TempoUtil.getCurrentDateBr();
			String rackpos = (String) tabelaExames.getValueAt(row, getColIndice("Rack"));
			// fil_codigo is taken before req_codigo is cut. With 2 filial digits, "0112345" gives
			// filial "01" and request "12345".
			String fil_codigo = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial());
			String int_codigo = (String) tabelaExames.getValueAt(row, getColIndice("Interface"));
			req_codigo = req_codigo.substring(ParametrosGerais.getDigitosTuboFilial());

			String codigoMateriais = "";
			String codigosExamesOrdenados = "";

			String examesSql = "";
			// Adds one placeholder per exam: "GLI URE" gives "?, ?", so the IN list has two
			// parameters.
			String[] codigosExamesSql = pac_exames.split(" ");
			for (int k = 0; k < codigosExamesSql.length; k++) {
				if (!examesSql.isEmpty()) {
					examesSql = examesSql.concat(", ");
				}
				examesSql = examesSql.concat("?");
			}

			String sql = "SELECT mco_codigo, exa_codigo FROM examerequisicaorecipiente "
					+ "WHERE fil_codigo = ? and req_codigo = ? and exa_codigo in ("
					.concat(examesSql).concat(") and rec_codigo = ? ORDER BY exa_codigo");

			try (PreparedStatement ps = Conexao.getStatement().getConnection().prepareStatement(sql)) {
				// Parameters are bound in SQL order: filial, request, each exam code, then tube.
				int indice = 1;
				ps.setString(indice++, fil_codigo);
				ps.setString(indice++, req_codigo);
				for (String codigoExame : codigosExamesSql) {
					ps.setString(indice++, codigoExame);
				}
				ps.setString(indice++, rec_codigo);
				ResultSet rs = ps.executeQuery();
				// Builds two comma lists in matching order, sorted by exa_codigo. Rows (M1, GLI)
				// and (M2, URE) give "M1,M2" and "GLI,URE".
				while (rs.next()) {
					if (!codigoMateriais.isEmpty()) {
						codigoMateriais = codigoMateriais.concat(",");
					}
					codigoMateriais = codigoMateriais.concat(rs.getString("mco_codigo"));
					if (!codigosExamesOrdenados.isEmpty()) {
						codigosExamesOrdenados = codigosExamesOrdenados.concat(",");
					}
					codigosExamesOrdenados = codigosExamesOrdenados.concat(rs.getString("exa_codigo"));
				}
			} catch (SQLException e) {
				// On SQL failure the lists stay empty, so the loop below sends a single request.
				e.printStackTrace();
			}

			try {
				String resposta = null;

				// The i-th material goes with the i-th exam of the same query row. When the query returns
				// nothing, "".split(",") yields one empty entry, so one request is sent with the
				// row's material and first exam.
				for (int posicao = 0; posicao < codigoMateriais.split(",").length; posicao++) {
					// A blank material falls back to the row's Cód. Mat. value.
					String codigoMaterial = codigoMateriais.split(",")[posicao];
					if (Funcoes.textoVazio(codigoMaterial)) {
						codigoMaterial = mco_codigo;
					}
					// With no query result, the exam at the same position in the space-separated
					// list is used.
					String codigoExame = codigosExamesOrdenados.isEmpty() ? pac_exames.split(" ")[posicao]
							: codigosExamesOrdenados.split(",")[posicao];
					
					// The equipment path passes tubo where the listener path passes rec_codigo,
					// and the listener path adds tubo as a last argument.
					if (!Funcoes.textoVazio(codigoApoiado)) {
						resposta = equipamento.enviarRequisicao(
								pac_nome, pac_sexo, pac_idade, data, hora,
								rackpos, null, fil_codigo, int_codigo,
								req_codigo, codigoMaterial, tubo, codigoExame, "N",
								parametro);
					} else {
						InterfaceListener interfacementoListener = (InterfaceListener) conf.getInterfacementoListener();
						resposta = interfacementoListener.
								enviarRequisicao(pac_nome,
										pac_sexo, pac_idade, data, hora,
										rackpos, null, fil_codigo,
										int_codigo, req_codigo, codigoMaterial,
										rec_codigo, codigoExame, "N", null, tubo);
					}
					
					// The response is shown as a message, with 5000 as the third argument when it
					// starts with "Erro" and 10000 otherwise.
					if (resposta != null) {
						equipamento.novaMensagem(resposta,
								0,
								resposta.startsWith("Erro") ? 5000
										: 10000);

						// The check here finds "Erro" anywhere in the response. When the
						// configuration enables it, the row is recorded as an error line, keyed by
						// filial, request and zero-padded tube, with all of its exams.
						if (resposta.indexOf("Erro") >= 0 && equipamento.configuracao.getPularLinhaErroAutoenvio()) {
							String req = fil_codigo + req_codigo;
							req = req + Funcoes.preencheZero(rec_codigo, ParametrosGerais.getDigitosTuboTubo());
							equipamento.addLinhaErro(req, pac_exames);
						}
					}
				}
				
			} catch (Exception ex) {
				// Any exception while sending ends the remaining pairs and is shown in an error
				// dialog.
				ErrorLogger.mostraMensagem(parent, ex.getMessage(),
						ex.getStackTrace(), "AbaDefaultNaoEnviados (152)");
			}
		}
	}

}
