package evtevex.laboratorio.interfaceamento.interfaces.mykovplus;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageOruR01;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentMsa;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;
import evtevex.laboratorio.triagem.apoio.DescritorCodigoEtiqueta;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class InterfaceListener extends InterfaceHl7Listener {

	public InterfaceListener() {
		super("MykovPlus");
	}

	/** Trata separadamente cada mensagem quando várias chegam concatenadas. */
	@Override
	public String parse(String requisicao) {
		try {
			String[] mensagens = requisicao.split( getMsgEnd());
			if (mensagens.length > 1){
				for (String m : mensagens) {
					m += getMsgEnd();
					Message msg = messageParser.textToMessage(m);
					mensagemRecebida(msg);
				}
			}else{
				Message msg = messageParser.textToMessage(requisicao);
				mensagemRecebida(msg);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}

	@Override
	protected void messageOruR01Recebida(MessageOruR01 oruR01) {

		MessageAckR01 ackR01 = new MessageAckR01();
		ackR01.getMsh().setApplicationAckType(oruR01.getMsh().getApplicationAckType());
		ackR01.getMsa().setAckCode(MessageSegmentMsa.AckCode.ACCEPTED);
		ackR01.getMsa().setTextMessage("Mensagem aceita");
		ackR01.getMsa().setErrorCondition(ErrorCondition.MESSAGE_ACCEPTED);

		enviaMensagem(oruR01.getMsh().getMessageControlId(), ackR01);

		Statement st1 = Conexao.getStatement();
		Statement st2 = Conexao.getStatement();
		String filCodigo, reqCodigo, recCodigo;
		try {
			int digitosCodigoTubo = ParametrosGerais.getDigitosTuboFilial() + ParametrosGerais.getDigitosTuboRequisicao() + ParametrosGerais.getDigitosTuboTubo();
			String tuboId = oruR01.getObr().getPlacerOrderNumber();
			
			if (tuboId == null || tuboId.length() != digitosCodigoTubo || !Funcoes.isNumeric(tuboId)){
				fireExcecaoEncontrada(String.format("Amostra fora do padrão utilizado ou amostra passada manualmente %s", tuboId));
				return;
			}
			
			filCodigo = tuboId.substring(0, ParametrosGerais.getDigitosTuboFilial());
			reqCodigo = tuboId.substring(ParametrosGerais.getDigitosTuboFilial());
			recCodigo = reqCodigo.substring(ParametrosGerais.getDigitosTuboRequisicao());
			reqCodigo = reqCodigo.substring(0, ParametrosGerais.getDigitosTuboRequisicao());

			DescritorCodigoEtiqueta etiqueta = DescritorCodigoEtiqueta.getDescritor(tuboId);
			if (etiqueta != null) {
				filCodigo = Funcoes.preencheZero(etiqueta.getFilial(),ParametrosGerais.getDigitosTuboFilial());
				reqCodigo = Funcoes.preencheZero(etiqueta.getRequisicao(),ParametrosGerais.getDigitosTuboRequisicao());
				recCodigo = Funcoes.preencheZero(etiqueta.getTubo(),ParametrosGerais.getDigitosTuboTubo());
			}

			for (MessageSegmentObx obx : oruR01.getObxList()) {

				String emiAlternativo = String.valueOf(obx.getObservationId());
				if (Funcoes.textoVazio(emiAlternativo)) {
					fireExcecaoEncontrada("Não foi possível encontrar o alternativo do exame: " + filCodigo + " " + reqCodigo + " " + recCodigo);
					Conexao.anulaSQL();
					return;
				}

				String intCodigo = getIntCodigo(filCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (Funcoes.textoVazio(intCodigo)){
					fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado na interface para requisição " + filCodigo + " " + reqCodigo + " " + recCodigo);
					Conexao.anulaSQL();
					return;
				}

				ExameMaterial exame = getReqExameLIS(filCodigo, intCodigo, reqCodigo, recCodigo, emiAlternativo);
				if (exame == null) {
					fireExcecaoEncontrada("Código LIS do exame " + emiAlternativo + " não encontrado para requisição " + filCodigo + " " + reqCodigo + " " +  recCodigo);
					Conexao.anulaSQL();
					return;
				}

				Map<String, Object> dados = new HashMap<String, Object>();
				List<String> flags = new ArrayList<String>();
				if (obx.getAbnormalFlag() != null)
					flags.add(obx.getAbnormalFlag().toString());

				int sit = getExameSituacao(st1, filCodigo, intCodigo, reqCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), recCodigo);
				String campo = "resultado_quantitativo";
				
				String resultado = "";
				switch (obx.getValueType()) {
					case NUMERIC:
						campo = (sit < 3 ? "resultado_quantitativo" : "repeticao_quantitativo");
						resultado = obx.getObservationValue();
						resultado = arrendondaValor(resultado, filCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, reqCodigo);
						resultado = resultado.replace('.', ',');
						break;
					case STRING:
						campo = (sit < 3 ? "resultado_qualitativo" : "repeticao_qualitativo");
						resultado = obx.getObservationValue();
						break;
				}
				
				dados.put(campo, resultado);
				atualizarDadosExame(st1,st2,filCodigo, reqCodigo, recCodigo, exame.getNomeExame(), exame.getCodigoMaterial(), intCodigo, dados, flags);
			}
			
			Conexao.arquivaSQL();
			fireAtualizarTabela();

		} catch (Exception e) {
			try {
				Conexao.anulaSQL();
			} catch (Exception e1) {
			}
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
		} finally {
			Conexao.fecharStatement(st1, st2);
		}
	}

	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		String messageId = ackQ03.getMsa().getMessageControlId();
		if (messageId != null){
			switch (ackQ03.getMsa().getAckCode()) {
				case ACCEPTED: {
					alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
					break;
				}

				case ERROR:
				case REJECTED: {
					fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
					break;
				}
			}
		}
	}
	
	 @Override
	public void teste() {
		int op = JOptionPane.showOptionDialog(null,"Opção","Tipo teste",JOptionPane.YES_NO_OPTION,JOptionPane.ERROR_MESSAGE,null,new String[]{"Query", "ACK","Resultado","EOT","ENK"},null);
		if(op==0){
			query();
		}else if(op==1){
			try {
				((PortaSocketServer)getPortaCOM()).write(String.valueOf('\u0005'));
			} catch (IOException e) { e.printStackTrace(); }
		}else if(op==2){
			resultado();
		}else if(op==3){
			try {
				((PortaSocketServer)getPortaCOM()).write(String.valueOf('\u0005'));
			} catch (IOException e) { e.printStackTrace(); }
		}else if(op==4){
			try {
				((PortaSocketServer)getPortaCOM()).write(String.valueOf('\u0005'));
			} catch (IOException e) { e.printStackTrace(); }
		}
	}
	private void resultado(){
		String requisicao = JOptionPane.showInputDialog("Informe o código ");
		StringBuilder message = new StringBuilder();
		 message.append("[SB]MSH|^~\\&|Manufacturer|Model|||20070719145353||ORU^R01|2|P|2.3.1||||0||ASCII|||[CR]");
         message.append("PID|2|854||12|Tommy||19830719145307|F|A||||||||||||||||||||||[CR]");
         message.append("OBR|1|"+requisicao+"|2|Mindray^BS-200|Y||||||||||serum|||||||||||||||||||||||||||||||||[CR]");
         message.append("OBX|1|NM|1|TBil|100|umol/L|-|N|||F||100|20120405194245|||0|[CR]");
         message.append("OBX|2|NM|5|ALT|98.2|umol/L|-|N|||F||98.2|20120405194403|||0|[CR]");
         message.append("OBX|3|NM|6|AST|26.4|umol/L|-|N|||F||26.4||||||[CR]");
         message.append("[EB][CR]");
        parse(equipamento.arruma(message.toString()));
	}
	private void query(){
		String requisicao = JOptionPane.showInputDialog("Informe o código ");
		final StringBuilder tmp = new StringBuilder();
		tmp.append("[SB]");
		tmp.append("MSH|^~\\&|Manufacturer|Model|||20070723170707||QRY^Q02|1|P|2.3.1||||||ASCII|||[CR]");
		tmp.append("QRD|20070723170707|R|D|1|||RD|"+requisicao+"|OTH|||T|[CR]");
		tmp.append("QRF|BS-200|20070723170749|20070723170749|||RCT|COR|ALL||[CR]");
		tmp.append("[EB][CR]");
		 parse(equipamento.arruma(tmp.toString()));
	}
}
