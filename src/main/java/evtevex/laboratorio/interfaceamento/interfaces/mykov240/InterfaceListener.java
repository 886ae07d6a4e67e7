/*
 * Receives HL7 traffic from the Mykov 240 under its device name. parse splits incoming text into
 * messages and hands each to the inherited mensagemRecebida dispatch. When the device acknowledges
 * a data response, the exams recorded under that message control id in examesEnviadosPorMid are
 * taken out of the map and set back to pending, while rejections are reported as exceptions. Birth
 * dates are returned as 14-character timestamps. teste replays a canned query and response
 * exchange through the serial port for manual checking.
 */
package evtevex.laboratorio.interfaceamento.interfaces.mykov240;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.Funcoes;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public class InterfaceListener extends InterfaceHl7Listener{
	
	public InterfaceListener() {
		super("Mykov 240");
	}

	@Override
	public String parse(String text) {
		try {
			// split treats getMsgEnd() as a regular expression and drops trailing empty pieces, so
			// text holding a single message that ends with the terminator yields one piece and
			// goes whole to the else branch.
			String[] messages = text.split(getMsgEnd());
			if (messages.length > 1) {
				for (String m : messages) {
					// split removed the terminator, so it is appended back before parsing; text
					// with two terminated messages gives two pieces, each parsed as a full
					// message.
					m += getMsgEnd();
					Message msg = messageParser.textToMessage(m);
					// Messages are dispatched in order; if one fails to parse, those before it are
					// already handled and the rest are skipped.
					mensagemRecebida(msg);
				}
			} else {
				Message message = messageParser.textToMessage(text);
				mensagemRecebida(message);
			}
		} catch (ParseException e) {
			// A malformed message is only printed, but the caller still gets the error text
			// instead of the null that signals success.
			e.printStackTrace();
			return "Erro ao efetuar o parse da mensagem";
		}
		catch(Exception e){
			// Any other failure is also reported through the exception event before returning the
			// same error text.
			fireExcecaoEncontrada("Erro ao receber mensagem do equipamento");
			return "Erro ao efetuar o parse da mensagem";
		}
		return null;
	}
	
	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {
		// An ack without a control id can't be matched to sent exams and is ignored.
		String messageId = ackQ03.getMsa().getMessageControlId();
		if(messageId != null){
			switch (ackQ03.getMsa().getAckCode()) {
				case ACCEPTED:
					// remove takes the entry out of the map, so the exams are set to pending once;
					// a later ack with the same id finds nothing there.
					alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
					break;
				case REJECTED:
				case ERROR:
					// On rejection or error the map entry is kept and only the ack text is
					// reported.
					fireExcecaoEncontrada("Erro ao enviar "+ ackQ03.toString());
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected String getPacienteDataNascimento(String filial, String requisicao) {
		// Prints this method's own stack frame to stdout as a call trace; the no-date branch
		// prints it again.
		System.out.println(new Throwable().getStackTrace()[0]);
		Date nasc = BDUtil.getDataNacimentoPaciente(filial, requisicao);
		if (nasc == null) {
			System.out.println(new Throwable().getStackTrace()[0]);
			// A missing birth date yields an empty string rather than null.
			return "";
		} else {
			// Eight date digits in yyyyMMdd order plus six zeros for the time give a 14-character
			// value.
			return Funcoes.formataData("yyyyMMdd", nasc) + "000000";
		}
	}
	
	/*
	 * Este método não faz parte do fluxo de funcionamento e só deve ser utilizada para testar mensagens recebidas do equipamento
	 */
	@Override
	public void teste() {
		// Each canned message is passed through equipamento.arruma before use, and tmp is cleared
		// between messages.
		StringBuilder tmp = new StringBuilder();
		//Envia requisicao para pedir o requerimento
		tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20200703090824||QRY^Q02|12|P|2.3.1||||0||ASCII|||[CR]");
		tmp.append("QRD|20200703090808|R|D|12|||RD|010006500304|OTH|||T|[CR]");
		tmp.append("QRF|BS-200|20200703090824|20200703090824|||RCT|COR|ALL||[CR][EB][CR]");
		// The device's query is fed into the port's read path as if it had arrived from the
		// device.
		getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length());
		tmp.delete(0, tmp.length());

		tmp.append("[SB]MSH|^~\\&|||Mindray|BS-200|20200703090824||QCK^Q02|12|P|2.3.1||||||ASCII|||[CR]");
		tmp.append("MSA|AA|12|Mensagem[SP]aceita|||0|[CR]");
		tmp.append("ERR|0|[CR]");
		tmp.append("QAK|SR|OK|[CR][EB][CR]");
		
		try {
			// Replies go out through the port's write path, as the host side would answer the
			// query.
			getPortaCOM().write(equipamento.arruma(tmp.toString()));
			tmp.delete(0, tmp.length());
			// Data response with patient fields in numbered DSP rows and test codes in the last
			// four rows.
			tmp.append("[SB]MSH|^~\\&|||Mindray|BS-200|20200703090824||DSR^Q03|12|P|2.3.1||||||ASCII|||[CR]");
			tmp.append("MSA|AA|12|Mensagem[SP]aceita|||0|[CR]");
			tmp.append("ERR|0|[CR]");
			tmp.append("QAK|SR|OK|[CR]");
			tmp.append("QRD|||||||||||||[CR]");
			tmp.append("QRF||||||||||[CR]");
			tmp.append("DSP|1|||||[CR]");
			tmp.append("DSP|2|||||[CR]");
			tmp.append("DSP|3||ANA[SP]BEATRIZ[SP]CARVALHO[SP]NUNES[SP]T|||[CR]");
			tmp.append("DSP|4|||||[CR]");
			tmp.append("DSP|5||F|||[CR]");
			tmp.append("DSP|6|||||[CR]");
			tmp.append("DSP|7|||||[CR]");
			tmp.append("DSP|8|||||[CR]");
			tmp.append("DSP|9|||||[CR]");
			tmp.append("DSP|10|||||[CR]");
			tmp.append("DSP|11|||||[CR]");
			tmp.append("DSP|12|||||[CR]");
			tmp.append("DSP|13|||||[CR]");
			tmp.append("DSP|14|||||[CR]");
			tmp.append("DSP|15|||||[CR]");
			tmp.append("DSP|16|||||[CR]");
			tmp.append("DSP|17|||||[CR]");
			tmp.append("DSP|18|||||[CR]");
			tmp.append("DSP|19|||||[CR]");
			tmp.append("DSP|20|||||[CR]");
			tmp.append("DSP|21||0107541038|||[CR]");
			tmp.append("DSP|22|||||[CR]");
			tmp.append("DSP|23|||||[CR]");
			tmp.append("DSP|24|||||[CR]");
			tmp.append("DSP|25|||||[CR]");
			tmp.append("DSP|26|||||[CR]");
			tmp.append("DSP|27|||||[CR]");
			tmp.append("DSP|28|||||[CR]");
			tmp.append("DSP|29||1^^^|||[CR]");
			tmp.append("DSP|30||2^^^|||[CR]");
			tmp.append("DSP|31||3^^^|||[CR]");
			tmp.append("DSP|32||4^^^|||[CR]");
			tmp.append("DSC||[CR][EB][CR]");
			
			getPortaCOM().write(equipamento.arruma(tmp.toString()));
			
			tmp.delete(0, tmp.length());
			tmp.append("[SB]MSH|^~\\&|Mindray|BS-200|||20200703090824||ACK^Q03|12|P|2.3.1||||0||ASCII|||[CR]");
			tmp.append("MSA|AA|12|Message[SP]accepted|||0|[CR]");
			tmp.append("ERR|0|[CR][EB][CR]");
			
			// The device's final acknowledgement is fed back through read, with a length one less
			// than the arranged text.
			getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length() -1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		StringBuilder message = new StringBuilder();
		message.append("[SB]MSH|^~|Mindray|BS-200E|||20150106153717||ORU^R01|148|P|2.3.1||||0||ASCII|||[CR]");
		message.append("PID|117||||JOANA[SP]PEREIRA[SP]COSTA||||||||||||||||||||||||||[CR]");
		message.append("OBR|1|010006500304|23|Mindray^BS-200E|N||20150106115447||||||||Soro|||||||||||||||||||||||||||||||||[CR]");
		message.append("OBX|1|NM|2|Triglicerides|98.800000|mg/dL|-|Normal|||F||98.842508|20150106115447||||[CR]");
		message.append("[EB][CR]");
		// The result message bypasses the port and goes straight to parse.
		parse(equipamento.arruma(message.toString()));
	}
	
}
