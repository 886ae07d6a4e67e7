/*
 * Stores outgoing request data and turns received results into exam updates. enviarRequisicao
 * copies a request into inherited fields, resets the transfer lists and calls encerrarTransmissao.
 * parseRecord takes an already parsed record map and its result-type letter and recovers branch,
 * request and tube codes from the tube code. It picks the result handler for the letter and adds
 * any flags. After checking the request and exam, it updates every exam of the request in the
 * database, refreshes the table and archives the SQL.
 */
package evtevex.laboratorio.interfaceamento.interfaces.pentra60;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.exames.BDExame;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.abx.InterfaceABXListener;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterfaceListener extends InterfaceABXListener {
	
	/**
	 * The returned text is a status message, not the transmitted data; rack position and priority
	 * are accepted but not stored. On failure the error is logged, anulaSQL is called and an error
	 * text is returned instead of throwing.
	 */
	@Override
	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition, String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo, String pac_exames, String acao) {
		try {
			// Clearing both lists first discards what is left of any previous exchange.
			tx_list.clear();
			rx_list.clear();
			
			this.fil_codigo = fil_codigo;
			this.acao	 	= acao;
			this.int_codigo = int_codigo;
			this.req_codigo = req_codigo;
			
			this.pac_nome	= pac_nome;
			this.pac_sexo	= pac_sexo;
			req_idade 		= pac_idade;
			req_data	 	= data;
			req_hora		= hora;
			
			this.mco_codigo	= mco_codigo;
			this.rec_codigo	= rec_codigo;
			
			this.pac_exames = pac_exames;
			// Split with limit 0 drops trailing empty strings: "A B " gives ["A", "B"], while a
			// double space inside still yields an empty entry.
			exames = pac_exames.split(" ", 0);
			
			// Called last so every field above is already set when it runs.
			encerrarTransmissao();
			
			return "Enviando requisição de " + pac_nome;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "AbstractABXInterfaceamento: envio de requisição");
			try {
				Conexao.anulaSQL();
			} catch (SQLException ex) {
				ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractABXInterfaceamento: exceção em envio de requisição");
			}
			return "Erro ao enviar exames: " + e.toString();
		}
	}

	@Override
	protected void parseRecord(String record_type, HashMap<String, Object> lines) throws Exception {
		
		// A null type is ignored with no message.
		if (record_type != null) {
			// Expected tube-code length; with 2 branch, 8 request and 2 tube digits it is 12.
			final int
			qtde = ParametrosGerais.getDigitosTuboFilial()+
					ParametrosGerais.getDigitosTuboRequisicao()+
					ParametrosGerais.getDigitosTuboTubo();
			String 
			req_codigo	= null;
			
			if (lines.containsKey(String.valueOf('v'))) {
				req_codigo = ((String) lines.get(String.valueOf('v'))).trim();
			}
			
			// The 'u' line is used only when 'v' is missing or has the wrong length. If neither
			// fits, the message may show "null" and processing stops.
			if ((req_codigo == null || req_codigo.length() != qtde) && lines.containsKey(String.valueOf('u'))) {
				req_codigo = ((String) lines.get(String.valueOf('u'))).trim();
			}
			
			//Verifica se tem a codificação de barras
			if (req_codigo == null || req_codigo.length() != qtde) {
				fireExcecaoEncontrada(req_codigo + " - Não existe ou não esta interfaceada");
				return;
			}
			
			
			final String
			tuboId = req_codigo;
			// Positional split: "012345678910" with 2/8/2 digits gives branch "01", request
			// "23456789", tube "10".
			String
			fil_codigo  = req_codigo.substring(0, ParametrosGerais.getDigitosTuboFilial()),
			rec_codigo	= req_codigo.substring(ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			req_codigo	= req_codigo.substring(ParametrosGerais.getDigitosTuboFilial(), ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao());
			
			final DescritorCodigoEtiqueta
			etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
			// When a label descriptor exists for the full code, its branch, request and tube
			// values replace the positional split, passed through preencheZero with the configured
			// widths.
			if (etiqueta != null) {
				fil_codigo = Funcoes.preencheZero(etiqueta.getFilial(), ParametrosGerais.getDigitosTuboFilial());
				req_codigo = Funcoes.preencheZero(etiqueta.getRequisicao(), ParametrosGerais.getDigitosTuboRequisicao());
				rec_codigo = Funcoes.preencheZero(etiqueta.getTubo(), ParametrosGerais.getDigitosTuboTubo());
			}
			
			if (!Funcoes.isNumeric(fil_codigo) || !Funcoes.isNumeric(req_codigo) || !Funcoes.isNumeric(rec_codigo)) {
				fireExcecaoEncontrada(String.format("Código da amostra fora do padrão %s %s %s ", fil_codigo, req_codigo, rec_codigo)); 
				return;
			}
			
			String
			int_codigo = "";
			Map<String, Object>
			dados = null;
			
			// Each letter from A to G has its own trataResult method, and the same letter is
			// passed to getIntCodigo. Any other letter leaves dados null and int_codigo empty.
			if (record_type.equals("A")) {
				dados = trataResultCBC(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "A");
			} else if (record_type.equals("B")) {
				dados = trataResultDIF(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "B");
			} else if (record_type.equals("C")) {
				dados = trataResultRET(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "C");
			} else if (record_type.equals("D")) {
				dados = trataResultLMG(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "D");
			} else if (record_type.equals("E")) {
				dados = trataResultCBR(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "E");
			} else if (record_type.equals("F")) {
				dados = trataResultDIR(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "F");
			} else if (record_type.equals("G")) {
				dados = trataResultSPS(lines);
				int_codigo = getIntCodigo(fil_codigo, req_codigo, rec_codigo, "G");
			}
			
			// Flags are joined with a trailing space into the "flag" entry: ["X", "Y"] becomes "X
			// Y ". The list is also passed as is to atualizarDadosExame.
			List<String> flags = getFlags(lines);
			if ( !flags.isEmpty() && dados != null ) {
				StringBuilder strFlags = new StringBuilder();
				for (String flag : flags) {
					strFlags.append(flag).append(" ");
				}
				dados.put("flag", strFlags.toString());
			}
			
			// An unknown type is reported before a missing interface code, so only the first
			// failing check produces a message.
			if (dados == null) {
				fireExcecaoEncontrada(new StringBuilder("Tipo do resultado recebido não existe ou não interfaceado").toString());
				return;
			}
			
			if (Funcoes.textoVazio(int_codigo)) {
				fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" - ").append("Requisição não encontrada ou não interfaceada!").toString());
				return;
			}
			
			final ExameMaterial
			exame = getReqExameLIS(fil_codigo, int_codigo, req_codigo, rec_codigo, record_type); //record_type == emi_alternativo
			if (exame == null) {
				fireExcecaoEncontrada(new StringBuilder(fil_codigo).append(" ").append(req_codigo).append(" ").append(rec_codigo).append(" - ").append("Exame não existe ou não esta interfaceado (int: "+(int_codigo == null ? "-1" : int_codigo)+", type: "+record_type+")").toString());
				return;
			}
			
			// Both statements are shared by every atualizarDadosExame call. arquivaSQL runs after
			// all exams are updated and the table refreshed, then both statements are closed.
			final Statement
			st  = Conexao.getStatement(),
			st2 = Conexao.getStatement();
			
			final List<BDExame>
			exames = BDUtil.getReqExamesMultGuia(fil_codigo, int_codigo, req_codigo, rec_codigo);
			
			for (BDExame e : exames) {
				atualizarDadosExame(st, st2, fil_codigo, req_codigo, rec_codigo, e.getExame(), e.getMaterial(), int_codigo, dados, flags);
			}
			
			fireAtualizarTabela(2);
			
			Conexao.arquivaSQL();
			Conexao.fecharStatement(st, st2);
		}
	}
}
