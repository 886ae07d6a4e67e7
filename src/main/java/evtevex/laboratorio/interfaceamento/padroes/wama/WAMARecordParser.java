/*
 * Turns the body of one WAMA block into an exam result update. trataRecord scans the block line by
 * line and picks out the date, label code, patient name, exam code and measured values by their
 * prefixes. It resolves the label into branch, request and tube codes, then looks up the interface
 * code and the LIS exam through the InterfaceWAMAListener given in the constructor or setter.
 * Finally it writes the values via atualizarDadosExame. Each failed lookup, and a time marked
 * FALHOU!, fires an exception message on the listener and returns without writing.
 */
package evtevex.laboratorio.interfaceamento.padroes.wama;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;

import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class WAMARecordParser {
	
	/**
	 * Line prefixes; each must start at index 0 or 1 of a line to match.
	 */
	protected final String ETIQUETA = "ID";
	protected final String PACIENTE = "NOME:";
	protected final String ALTERNATIVO = "EXAME:";
	protected final String TEMPO = "TEMPO:";
	protected final String RELACAO = "RELACAO:";
	protected final String PERCENTUAL = "%:";
	protected final String INR = "INR:";
	protected final String CONTROLE = "CONTROLE 100%:";
	protected final String FALHA = "FALHOU!";
	
	protected InterfaceWAMAListener equip;

	public WAMARecordParser() {
		
	}
	
	public WAMARecordParser(InterfaceWAMAListener equip) {
		this.equip = equip;
	}
	
	public void setInterfaceWAMAListener(InterfaceWAMAListener equip) {
		this.equip = equip;
	}
	
	/**
	 * Needs equip to be set; every lookup, message and update goes through it.
	 */
	public void trataRecord(String record) throws Exception {
		String dataResultado = null;
		String codigoEtiqueta = null;
		String nomePaciente = null;
		String codigoAlternativo = null;
		String tempo = null;
		String relacao = null;
		String percentual = null;
		String inr = null;
		String controle = null;
		
		String[] linhas = record.split(String.valueOf('\n'));
		for (String linha : linhas) {
			// Drops the carriage returns left after splitting on newline.
			linha = linha.replace(String.valueOf('\n'), "").replace(String.valueOf('\r'), "");
			// Any line holding both '/' and ':' is read as the timestamp; runs of spaces are
			// collapsed to one before formataData parses it.
			if (linha.contains("/") && linha.contains(":")) {
				linha = linha.trim();
				while (linha.contains("  ")) {
					linha = linha.replace("  ", " ");
				}
				dataResultado = Funcoes.formataData("yyyy-MM-dd HH:mm:ss", linha);
			}
			
			// Checking the first prefix length + 1 characters allows one leading character, e.g.
			// "ID(12345)" gives "12345".
			if (linha.length() > ETIQUETA.length() && linha.substring(0, ETIQUETA.length() + 1).contains(ETIQUETA)) {
				codigoEtiqueta = linha.replace(ETIQUETA, "").replace("(", "").replace(")", "");
			}
			
			if (linha.length() > PACIENTE.length() && linha.substring(0, PACIENTE.length() + 1).contains(PACIENTE)) {
				nomePaciente = linha.replace(PACIENTE, "").trim();
			}
			
			if (linha.length() > ALTERNATIVO.length() && linha.substring(0, ALTERNATIVO.length() + 1).contains(ALTERNATIVO)) {
				codigoAlternativo = linha.replace(ALTERNATIVO, "").trim();
			}
			
			if (linha.length() > TEMPO.length() && linha.substring(0, TEMPO.length() + 1).contains(TEMPO)) {
				tempo = linha.replace(TEMPO, "").trim();
				
				// A failed time keeps its text; otherwise the unit letter is cut, e.g. "TEMPO:
				// 12.5s" gives "12.5".
				if (!tempo.contains(FALHA)) {
					// retira a última letra (unidade)
					tempo = tempo.substring(0, tempo.length() - 1);
				}
			}
			
			if (linha.length() > RELACAO.length() && linha.substring(0, RELACAO.length()+1).contains(RELACAO)) {
				relacao = linha.replace(RELACAO, "").trim();
			}
			
			if (linha.length() > PERCENTUAL.length() && linha.substring(0, PERCENTUAL.length()+1).contains(PERCENTUAL)) {
				// The unit is cut the same way, e.g. "%: 85%" gives "85".
				percentual = linha.replace(PERCENTUAL, "").trim();
				// retira a última letra (unidade)
				percentual = percentual.substring(0, percentual.length() - 1);
			}
			
			if (linha.length() > INR.length() && linha.substring(0, INR.length()+1).contains(INR)) {
				inr = linha.replace(INR, "").trim();
			}
			
			if (linha.length() > CONTROLE.length() && linha.substring(0, CONTROLE.length()+1).contains(CONTROLE)) {
				controle = linha.replace(CONTROLE, "").trim();
				// retira a última letra referente ao controle (unidade)
				controle = controle.substring(0, controle.length() - 1);
			}
		}
		
		StringBuilder mensagem = new StringBuilder();
		// processa o código da etiqueta
		DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(codigoEtiqueta);
		// An unrecognised label stops the record before any lookup.
		if (Funcoes.objectIsNull(etiqueta)) {
			mensagem.setLength(0);
			mensagem.append("Código da requisição '");
			mensagem.append(codigoEtiqueta);
			mensagem.append("' invalida.");
			equip.fireExcecaoEncontrada(mensagem.toString());
			return;
		}
		
		// Codes are zero-padded to the configured digit counts, so lookups use the same form as
		// the stored codes.
		String codigoFilial = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
		String codigoRequisicao = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
		String codigoTubo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
		
		// processa o código interfaceado
		String codigoInterface = equip.getIntCodigo(codigoFilial, codigoRequisicao, codigoTubo, codigoAlternativo);
		if (Funcoes.objectIsNull(codigoInterface)) {
			mensagem.setLength(0);
			mensagem.append("Código LIS do exame '");
			mensagem.append(codigoAlternativo);
			mensagem.append("' não encontrado na interface para requisição '");
			mensagem.append(codigoFilial);
			mensagem.append(" ");
			mensagem.append(codigoRequisicao);
			mensagem.append(" ");
			mensagem.append(codigoTubo);
			mensagem.append("'");
			equip.fireExcecaoEncontrada(mensagem.toString());
			return;
		}
		
		// processa o código LIS
		ExameMaterial exame = equip.getReqExameLIS(codigoFilial, codigoInterface, codigoRequisicao, codigoTubo, codigoAlternativo);
		if (Funcoes.objectIsNull(exame)) {
			mensagem.setLength(0);
			mensagem.append("Código LIS do exame '");
			mensagem.append(codigoAlternativo);
			mensagem.append("' não encontrado para requisição '");
			mensagem.append(codigoFilial);
			mensagem.append(" ");
			mensagem.append(codigoRequisicao);
			mensagem.append(" ");
			mensagem.append(codigoTubo);
			mensagem.append("'");
			equip.fireExcecaoEncontrada(mensagem.toString());
			return;
		}
		
		// A failed measurement is reported and no value is stored.
		if (tempo.contains(FALHA)) {
			mensagem.setLength(0);
			mensagem.append("Resultado com falha no exame ");
			mensagem.append(codigoAlternativo);
			mensagem.append(" para a requisição ");
			mensagem.append(codigoFilial);
			mensagem.append(" ");
			mensagem.append(codigoRequisicao);
			mensagem.append(" ");
			mensagem.append(codigoTubo);
			equip.fireExcecaoEncontrada(mensagem.toString());
			return;
		}
		
		// monta os dados do resultado e atualiza o exame
		Map<String, Object> dados = new HashMap<String, Object>();
		// Both statements go to atualizarDadosExame and are closed after it returns.
		Statement st = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		// The time is always stored; the other values are added only when their line was present.
		dados.put("time", formataNumero(tempo));
		if (!Funcoes.objectIsNull(relacao)) {
			dados.put("ratio", formataNumero(relacao));
		}
		if (!Funcoes.objectIsNull(percentual)) {
			dados.put("concentration", formataNumero(percentual));
		}
		if (!Funcoes.objectIsNull(inr)) {
			dados.put("inr", formataNumero(inr));
		}
		if (!Funcoes.objectIsNull(controle)) {
			dados.put("acl_activity", formataNumero(controle));
		}
		equip.atualizarDadosExame(st, st2, codigoFilial, codigoRequisicao, codigoTubo, exame.getNomeExame(), exame.getCodigoMaterial(), codigoInterface, dados);
		
		Conexao.fecharStatement(st, st2);
	}
	
	/**
	 * Converts a decimal point to a comma, e.g. "12.5" becomes "12,5"; the dot is escaped because
	 * replaceAll takes a regular expression.
	 */
	private String formataNumero(String resultado) {
		// troca o separador decimal '.' por ','
		if (resultado.contains(".")) {
			resultado = resultado.replaceAll("\\.", ",");
		}
		return resultado;
	}
	
}
