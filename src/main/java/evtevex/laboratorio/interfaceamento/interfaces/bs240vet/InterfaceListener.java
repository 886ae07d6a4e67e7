/*
 * Takes text read from the analyzer, turns it into HL7 message objects and passes each one to the
 * base listener's dispatch. It reacts to Q03 acknowledgements by moving sent exams to pending or
 * by reporting the failure. Sent exams wait in examesEnviadosPorMid, keyed by message control id,
 * until their acknowledgement arrives. teste replays a sample query exchange over the port and
 * then parses a sample result message.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bs240vet;

import evtevex.laboratorio.interfaceamento.padroes.hl7.InterfaceHl7Listener;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.Message;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.messages.MessageAckQ03;

import java.io.IOException;
import java.text.ParseException;

public class InterfaceListener extends InterfaceHl7Listener {

	public InterfaceListener() {
		super("BS-240 VET");
	}

	@Override
	public String parse(String text) {

		try {

			// String.split treats the end marker as a regex and drops trailing empty pieces. So
			// "A<end>B<end>" gives two pieces, and a single message ending in the marker gives
			// one.
			String[] messages = text.split(getMsgEnd()); //separador de mensagens

			if (messages.length > 1) {

				for (String m : messages) {

					// Split removes the marker, so it is put back before each piece is parsed.
					m += getMsgEnd();

					Message msg = messageParser.textToMessage(m);

					mensagemRecebida(msg);
				}
			}
			else {

				// A single piece means one message, so the original text is parsed unchanged.
				Message message = messageParser.textToMessage(text);

				mensagemRecebida(message);
			}

		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure ends the loop, so messages after the bad one in the same text are
			// not dispatched. On success the method returns null.
			return "Erro ao efetuar o parse da mensagem";
		}

		return null;
	}

	@Override
	protected void messageAckQ03Recebida(MessageAckQ03 ackQ03) {

		String messageId = ackQ03.getMsa().getMessageControlId();

		// Without a control id the acknowledgement cannot be matched to sent exams, so it is
		// ignored.
		if (messageId != null) {

			switch (ackQ03.getMsa().getAckCode()) {

			case ACCEPTED:
				// remove drops the entry, so a repeated acceptance for the same id passes null
				// rather than the same exams a second time.
				alteraSituacaoParaPendentes(examesEnviadosPorMid.remove(messageId));
				break;
				
			case ERROR:
			case REJECTED:
				// Any other ack code falls to default and changes nothing.
				fireExcecaoEncontrada("Erro ao enviar " + ackQ03.toString());
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void teste() {

		StringBuilder tmp = new StringBuilder();

			tmp.append("[SB]MSH|^~\\&|Company|Product|||20200703090824||QRY^Q02|12|P|2.3.1||||0||ASCII|||[CR]QRD|20200703090808|R|D|12|||RD|080000009804|OTH|||T|[CR]QRF|BS-200|20200703090824|20200703090824|||RCT|COR|ALL||[CR][EB][CR]");
			getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length()); 
		    tmp.delete(0, tmp.length());

		    tmp.append("[SB]MSH|^~\\&|||Company|Product|20200703090824||QCK^Q02|12|P|2.3.1||||||ASCII|||[CR]MSA|AA|12|Mensagem[SP]aceita|||0|[CR]ERR|0|[CR]QAK|SR|OK|[CR][EB][CR]");
		    try {
			    getPortaCOM().write(equipamento.arruma(tmp.toString()));
			    tmp.delete(0, tmp.length());
			
			    tmp.append("[SB]MSH|^~\\&|||Company|Product|20200703090824||DSR^Q03|12|P|2.3.1||||||ASCII|||[CR]MSA|AA|12|Mensagem[SP]aceita|||0|[CR]ERR|0|[CR]QAK|SR|OK|[CR]QRD|||||||||||||[CR]QRF||||||||||[CR]DSP|1|||||[CR]DSP|2|||||[CR]DSP|3||MARIA[SP]FERNANDA[SP]COSTA[SP]LIMA[SP]R|||[CR]DSP|4|||||[CR]DSP|5||F|||[CR]DSP|6|||||[CR]DSP|7|||||[CR]DSP|8|||||[CR]DSP|9|||||[CR]DSP|10|||||[CR]DSP|11|||||[CR]DSP|12|||||[CR]DSP|13|||||[CR]DSP|14|||||[CR]DSP|15|||||[CR]DSP|16|||||[CR]DSP|17|||||[CR]DSP|18|||||[CR]DSP|19|||||[CR]DSP|20|||||[CR]DSP|21||0107541038|||[CR]DSP|22|||||[CR]DSP|23|||||[CR]DSP|24|||||[CR]DSP|25|||||[CR]DSP|26|||||[CR]DSP|27|||||[CR]DSP|28|||||[CR]DSP|29||1^^^|||[CR]DSP|30||2^^^|||[CR]DSP|31||3^^^|||[CR]DSP|32||4^^^|||[CR]DSC||[CR][EB][CR]");
			    getPortaCOM().write(equipamento.arruma(tmp.toString()));
			    tmp.delete(0, tmp.length());
			
			    tmp.append("[SB]MSH|^~\\&|Company|Product|||20200703090824||ACK^Q03|12|P|2.3.1||||0||ASCII|||[CR]MSA|AA|12|Message[SP]accepted|||0|[CR]ERR|0|[CR][EB][CR]");
			    getPortaCOM().read(equipamento.arruma(tmp.toString()), equipamento.arruma(tmp.toString()).length() - 1); 
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		

		// Built and parsed directly, not through the port, and this step still runs when a write
		// above has failed.
		StringBuilder message = new StringBuilder();
		
		
		message.append("[SB]MSH|^~|Company|Product|||20150106153717||ORU^R01|148|P|2.3.1||||0||ASCII|||[CR]");
		message.append("PID|117||||ANA[SP]PEREIRA[SP]DOS[SP]SANTOS||||||||||||||||||||||||||[CR]");
		message.append("OBR|1|080000009804|23|Mindray^BS-240VET|N||20150106115447||||||||Soro|||||||||||||||||||||||||||||||||[CR]");
		message.append("OBX|1|NM|2|Triglicerides|98.800000|mg/dL|-|Normal|||F||98.842508|20150106115447||||[CR]");
		message.append("[EB][CR]");
		parse(equipamento.arruma(message.toString()));
	}
}
