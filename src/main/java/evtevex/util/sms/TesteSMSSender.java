/*
 * Manual test driver: it registers a listener that prints sending outcomes with a timestamp, and
 * prints the serial port names PortaCOM reports. It then configures an SmsSender on COM11 at
 * 115200 baud with 8 data bits, no parity, 1 stop bit and no flow control, and loads it. Only
 * after that does it queue five numbered test messages.
 */
package evtevex.util.sms;

import evtevex.laboratorio.interfaceamento.comunicacao.PortaCOM;
import evtevex.util.sms.comunicacao.DataBits;
import evtevex.util.sms.comunicacao.Fluxo;
import evtevex.util.sms.comunicacao.Paridade;
import evtevex.util.sms.comunicacao.StopBits;
import evtevex.util.sms.comunicacao.Velocidade;

import java.util.ArrayList;
import java.util.Date;

public class TesteSMSSender {

	public static void main(String[] args) {
		try {
			SmsSender sender = new SmsSender();
			// Only the sent, not-sent and status-report callbacks print; the signal and operator
			// callbacks do nothing.
			sender.addSmsSituacaoListener(new SmsSituacaoListener() {

				@Override
				public void valorSinalRecebido(int valorSinal) {
				}

				@Override
				public void statusReportRecebido(StatusReportBean sr) {
					System.out.print("Status Report Recebido : ");
					System.out.print(sr.toString());
					System.out.print("  -  ");
					System.out.println(new Date());
				}

				@Override
				public void smsEnviada(SmsBean sms) {
					System.out.print("Sms Enviada : ");
					System.out.print(sms.toString());
					System.out.print("  -  ");
					System.out.println(new Date());
				}

				@Override
				public void smsNaoEnviada(SmsBean sms) {
					System.out.print("Sms Não Enviada : ");
					System.out.print(sms.toString());
					System.out.print("  -  ");
					System.out.println(new Date());
				}

				@Override
				public void smsEnviadaOperadora(SmsBean sms) {
				}
			});

			PortaCOM port = new PortaCOM();
			ArrayList<String> lista = port.getListaPortasSeriaisDisponiveis();
			// Removing from the front prints each port name once and leaves the list empty.
			while (!lista.isEmpty()) {
				System.out.println(lista.remove(0));
			}

			sender.config("COM11", Velocidade.V115200, DataBits.D8, StopBits.S1, Paridade.Nenhuma, Fluxo.Nenhum, true, 30000, null);
			sender.setIntervaloTransmissao(15000);
			sender.carregar();

			String[] numeros = { "90000001", "90000002" };
			SmsBean sms1;
			StringBuilder msg = new StringBuilder();

			for (int i = 1; i <= 5; i++) {
				// The builder is reset on each pass, so the texts are "Teste.... 1" through
				// "Teste.... 5" rather than accumulating.
				msg.setLength(0);
				msg.append("Teste.... ").append(i);
				sms1 = new SmsBean(1, 1, "90000003", msg.toString());
				sender.addSmsEnvio(sms1);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
