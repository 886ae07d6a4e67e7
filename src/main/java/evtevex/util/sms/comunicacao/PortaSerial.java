/*
 * Opens a serial port with the settings taken from the enum types, writes text to it and turns
 * incoming bytes into handshake or data notifications. carregar must succeed first, since write
 * returns silently while the SerialPort field is null. After carregar, the serial library calls
 * SerialReaderEvent on its own thread, and that handler calls read. read drains the input and
 * dispatches to the handshake, data and log listeners. With gravaLog set, sent and received text
 * also goes to a log file named after the day of the month.
 */
package evtevex.util.sms.comunicacao;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import evtevex.util.Funcoes;
import evtevex.util.sms.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class PortaSerial extends Porta {

	public static char NUL = 0x00; // Null
	public static char SOH = 0x01; // Start of Heading
	public static char STX = 0x02; // Start of Text
	public static char ETX = 0x03; // End of Text
	public static char EOT = 0x04; // End of Transmission
	public static char ENQ = 0x05; // Enquiry
	public static char ACK = 0x06; // Acknowledge
	public static char LF = 0x0A; // Line Feed
	public static char CR = 0x0D; // Carriage Return
	public static char DLE = 0x10; // Data Link Escape
	public static char DC1 = 0x11; // Device Control 1
	public static char NAK = 0x15; // Not Acknowledge
	public static char SYN = 0x16; // Synchronous Idle
	public static char ETB = 0x17; // End of Text Block
	public static char CAN = 0x18; // Cancel
	public static char SUB = 0x1A; // substitute
	public static char SP = 0x20; // Space Character
	public static char DEL = 0x7F; // Delete

	public static String LINE = "" + CR + "" + LF; // Carriage Return + Line Feed

	private String porta;
	private Velocidade velocidade;
	private DataBits dataBits;
	private StopBits stopBits;
	private Paridade paridade;
	private Fluxo fluxo;

	private SerialPort portaCom;
	private InputStream inputStream;
	private OutputStream outputStream;

	private boolean gravaLog;

	/**
	 * Notified instead of the data listeners when a read yields exactly one handshake character.
	 */
	protected ArrayList<HandShakeListener> handshakeListeners;

	public PortaSerial(String porta, Velocidade velocidade, DataBits dataBits, StopBits stopBits, Paridade paridade, Fluxo fluxo, boolean gravaLog) {
		this.porta = porta;
		this.velocidade = velocidade;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.paridade = paridade;
		this.fluxo = fluxo;

		this.gravaLog = gravaLog;

		// On day 7 the path is <home>/MODEM-07.log, and the same name recurs each month.
		if (gravaLog) {
			String dia = Funcoes.formataData("dd", Calendar.getInstance().getTime());
			Utils.limpaLogArquivos(dia, "MODEM");
			String arqLog = String.format("%s%sMODEM-%s.log", System.getProperty("user.home"), System.getProperty("file.separator"), dia);
			addLogListener(new LogPortFile(arqLog));
		}

		handshakeListeners = new ArrayList<HandShakeListener>();
	}

	public void carregar() throws Exception {
		CommPortIdentifier portaId = null;
		try {
			portaId = CommPortIdentifier.getPortIdentifier(porta);
		} catch (NoSuchPortException e) {
			throw new Exception("O modem não foi detectado.");
		}

		if (portaId.isCurrentlyOwned()) {
			throw new Exception("A porta informada ja esta sendo utilizada.");
		}

		CommPort portaCom = null;
		try {
			// "VInterface" is the owner name recorded on the port; the open waits up to 30000 ms
			// for the port.
			portaCom = portaId.open("VInterface", 30000);
		} catch (Exception e) {
			throw new Exception("Nenhum modem conectado na porta \"" + portaId.toString() + "\" para o envio de SMS.\nConecte o modem e reinicie o evtevex para continuar enviando SMS.");
		}

		if (!(portaCom instanceof SerialPort)) {
			throw new Exception("A porta informada não é uma porta serial.");
		}

		// The enum codes are parsed and passed unchanged as the library's data-bit, stop-bit and
		// parity values.
		int dataBits = Integer.parseInt(this.dataBits.getCodigo());
		int stopBits = Integer.parseInt(this.stopBits.getCodigo());
		int paridade = Integer.parseInt(this.paridade.getCodigo());

		int flowControl = 0;
		if (fluxo == Fluxo.Software)
			flowControl = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
		else if (fluxo == Fluxo.Hardware)
			flowControl = SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;

		this.portaCom = (SerialPort) portaCom;
		try {
			this.portaCom.setSerialPortParams(velocidade.getVelocidade(), dataBits, stopBits, paridade);
			this.portaCom.setFlowControlMode(flowControl);

			inputStream = this.portaCom.getInputStream();
			outputStream = this.portaCom.getOutputStream();
		} catch (Exception e) {
			// Clearing the field before closing keeps write a no-op after a failed setup; the
			// exception is rethrown unchanged.
			this.portaCom = null;
			portaCom.close();
			throw e;
		}

		// Registered only after the streams exist, because the event handler reads from
		// inputStream.
		this.portaCom.addEventListener(new SerialReaderEvent());
		this.portaCom.notifyOnDataAvailable(true);
	}

	public void write(String msg) throws IOException {
		if (portaCom == null || Utils.stringIsEmpty(msg))
			return;

		fireLogOutput(msg);
		try {
			// getBytes uses the platform default charset. Write and interrupt failures are caught
			// and not rethrown, so callers cannot tell that a send failed.
			outputStream.write(msg.getBytes());
			try {
				outputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Pauses 100 ms after each write, blocking the caller for that time.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized, so concurrent calls cannot drain the stream at the same time.
	 */
	public synchronized void read() {
		int size = 0;
		try {
			byte[] buffer = new byte[4096];
			StringBuilder s = new StringBuilder();
			// Keeps reading up to 4096 bytes at a time while bytes are available; each chunk is
			// decoded separately with the default charset.
			while (inputStream.available() > 0) {
				size = inputStream.read(buffer);
				s.append(new String(buffer, 0, size));
			}
			String sRead = s.toString();
			fireLogInput(sRead);
			// A lone ACK goes to the handshake listeners, while "OK" plus CR LF goes to the data
			// listeners; if nothing was available, the data listeners get an empty string.
			if (sRead.length() == 1 && isHandShakeChar(sRead.charAt(0)))
				fireHandShake(sRead.charAt(0));
			else
				fireDataReceive(sRead);
		} catch (IOException e) {
		}
	}

	/**
	 * Ten control characters count as handshakes: ACK, NAK, ENQ, SYN, DEL, CAN, NUL, EOT, DLE and
	 * DC1.
	 */
	public boolean isHandShakeChar(char c) {
		if (c == ACK || c == NAK || c == ENQ || c == SYN || c == DEL || c == CAN || c == NUL || c == EOT || c == DLE || c == DC1)
			return true;
		return false;
	}

	public void addHandShakeListener(HandShakeListener listener) {
		handshakeListeners.add(listener);
	}

	protected void fireHandShake(char handShake) {
		for (HandShakeListener l : handshakeListeners)
			l.handShakeReceive(handShake);
	}

	public void desconectar() {
		if (portaCom != null) {
			try {
				// Errors while closing the streams are ignored, so the port still gets closed.
				outputStream.close();
				inputStream.close();
			} catch (IOException e) {
			}
			portaCom.close();
		}
	}

	class SerialReaderEvent implements SerialPortEventListener {
		/**
		 * Any event other than DATA_AVAILABLE is only logged, with its numeric type.
		 */
		public void serialEvent(SerialPortEvent serialevent) {
			if (serialevent.getEventType() == SerialPortEvent.DATA_AVAILABLE)
				read();
			else
				fireLogOutput("Evento PortaSerial: [ " + serialevent.getEventType() + " ]");
		}
	}

	/**
	 * Writes one line per message: a timestamp to the millisecond, ">>" for input or "<<" for
	 * output, then the text as formatted by Utils.parseMessage.
	 */
	class LogPortFile implements LogListener {

		private String arqLog;

		public LogPortFile(String arqLog) {
			this.arqLog = arqLog;
		}

		public void inputLog(String msg) {
			if (!Funcoes.textoVazio(arqLog))
				Utils.escreverArquivoTexto(arqLog, String.format("%s %s %s\n", Funcoes.formataData("yyyy/MM/dd HH:mm:ss:SSS", Calendar.getInstance().getTime()), ">>", Utils.parseMessage(msg)));
		}

		public void outputLog(String msg) {
			if (!Funcoes.textoVazio(arqLog))
				Utils.escreverArquivoTexto(arqLog, String.format("%s %s %s\n", Funcoes.formataData("yyyy/MM/dd HH:mm:ss:SSS", Calendar.getInstance().getTime()), "<<", Utils.parseMessage(msg)));
		}
	}
}
