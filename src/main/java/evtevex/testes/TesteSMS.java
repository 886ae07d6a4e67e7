/*
 * A command-line test of SmsSender on a serial modem. It takes the port from the first argument
 * and a comma-separated list of numbers from the second. It loads and configures the modem, waits,
 * registers itself as the status listener, and then queues one fixed message for each number. Only
 * sent, not-sent and status-report events are printed.
 */
package evtevex.testes;

import evtevex.util.sms.SmsBean;
import evtevex.util.sms.SmsSender;
import evtevex.util.sms.SmsSituacaoListener;
import evtevex.util.sms.StatusReportBean;
import evtevex.util.sms.comunicacao.DataBits;
import evtevex.util.sms.comunicacao.Fluxo;
import evtevex.util.sms.comunicacao.Paridade;
import evtevex.util.sms.comunicacao.StopBits;
import evtevex.util.sms.comunicacao.Velocidade;

public class TesteSMS implements SmsSituacaoListener {

	public static void main(String[] args) {
		// Needs both arguments. If one is missing, an ArrayIndexOutOfBoundsException is thrown
		// before anything connects.
		new TesteSMS(args[0], args[1]);
	}

	public TesteSMS(String portacom, String telefone) {

		String porta = portacom;

		System.out.println("conectando na porta " + porta);

		SmsSender sender = new SmsSender();

		sender.config(
				porta, // linux /dev/ttyUSB0 windows COM2
				Velocidade.V9600,
				DataBits.D8,
				StopBits.S1,
				Paridade.Nenhuma,
				Fluxo.Nenhum,
				true, // habilita status report
				30000L,  // tempo para o modem responder
				null);

		try {

			sender.carregar();
			sender.configModem();

			System.out.println("Configurando...");
			// Waits 15 s after configModem before registering the listener and queuing anything.
			Thread.sleep(15000L);
			sender.addSmsSituacaoListener(this);

			System.out.println("Iniciando envio...");


			// Coloca a mensagem na fila de envio. 
			String[] fones = telefone.split(",");
			for (String fone : fones) {
				SmsBean smsBean = new SmsBean(1, new Long("123"), fone,
						"Teste de mensagem SMS no windows");
				sender.addSmsEnvio(smsBean);
			}

		}
		catch (Exception e) {
			// A failure while loading, configuring or queuing is only printed; the constructor
			// still returns normally.
			e.printStackTrace();
		}

	}

	@Override
	public void smsEnviada(SmsBean sms) {
		System.out.println("Mensagem enviada: " + sms.getMensagem());
	}

	@Override
	public void smsEnviadaOperadora(SmsBean sms) {
	}

	@Override
	public void smsNaoEnviada(SmsBean sms) {
		System.out.println("Mensagem NAO enviada: " + sms.getMensagem());
	}

	@Override
	public void statusReportRecebido(StatusReportBean sr) {

		System.out.println("Status report recebido: " + sr.getSmsNumero());

	}

	@Override
	public void valorSinalRecebido(int valorSinal) {

	}

}
