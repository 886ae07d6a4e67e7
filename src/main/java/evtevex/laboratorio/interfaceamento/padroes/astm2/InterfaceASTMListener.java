package evtevex.laboratorio.interfaceamento.padroes.astm2;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamentoListener;
import evtevex.laboratorio.interfaceamento.comunicacao.AbstractPort;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class InterfaceASTMListener extends AbstractInterfaceamentoListener {

	public static enum Phase {
		IDLE,
		EQUIP_TRANSFER,
		HOST_TRANSFER,
		HOST_ESTABLISHMENT
	}

	private Phase phase;
	private PhaseListener internalPhaseListener;

	private List<PhaseListener> phaseListeners;
	private List<MessageReceivedListener> messageReceivedListeners;

	private Message messageToReceive;

	private MessageManager messageManager;

	private RecordParser recordParser;
	protected PacketParser packetParser;

	private int tentativasEnvio;

	public InterfaceASTMListener() {
		this.phase = Phase.IDLE;
		this.recordParser = new RecordParser('|', '^', '\\');
		this.packetParser = new PacketParser();
		this.phaseListeners = new ArrayList<PhaseListener>();
		this.messageReceivedListeners = new ArrayList<MessageReceivedListener>();
		this.messageManager = new MessageManager(this.packetParser, this.recordParser);

		this.internalPhaseListener = new PhaseListener() {

			@Override
			public void phaseChanged(Phase oldPhase, Phase newPhase) {
				if (oldPhase == Phase.HOST_TRANSFER) {
					tentativasEnvio = 0;
				}
				if (oldPhase == Phase.EQUIP_TRANSFER) {
					getPortaCOM().clearInputString();
					messageToReceive = null;
				}
				if (newPhase == Phase.IDLE && messageManager.hasMessagesToSend()) {
					requestHostTransfer();
				}
				if (newPhase == Phase.HOST_TRANSFER) {
					try {
						if (messageManager.hasMessagesToSend()) {
							messageManager.nextMessage();
							messageManager.sendPacket(getPortaCOM());
						}
					} catch (IOException e) {
						ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");
					}
				}
			}
		};

		this.phaseListeners.add(internalPhaseListener);
		this.messageReceivedListeners.add(getMessageReceivedListener());
	}

	protected abstract MessageReceivedListener getMessageReceivedListener();

	private void firePhaseChanged(Phase oldPhase, Phase newPhase) {
		for (PhaseListener phaseListener : phaseListeners) {
			phaseListener.phaseChanged(oldPhase, newPhase);
		}
	}

	private void fireMessageReceived(Message message) {
		for (MessageReceivedListener listener : messageReceivedListeners) {
			listener.messageReceived(message);
		}
	}

	private void requestHostTransfer() {
		try {
			setPhase(Phase.HOST_ESTABLISHMENT);
			enviarHandShake('\u0005');
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");
		}
	}

	/**
	 * Retorna o caracter de início de mensagem STX.
	 */
	@Override
	public String getMsgEnd() {
		return String.valueOf('\u0002');
	}

	@Override
	public String getMsgStart() {
		return LINE;
	}

	@Override
	public final void handShakeCharReceived(char handShake) {
		try {
			switch (handShake) {

			case '\u0006':
				if (phase == Phase.HOST_ESTABLISHMENT) {
					setPhase(Phase.HOST_TRANSFER);
				} else if (phase == Phase.HOST_TRANSFER) {
					messageManager.lastPacketSent();
					if (messageManager.hasPacketsToSend()) {
						messageManager.sendPacket(getPortaCOM());
					} else {
						enviarHandShake('\u0004');
						setPhase(Phase.IDLE);
					}
				}
				break;

			case '\u0015':
				if (phase == Phase.HOST_TRANSFER) {
					if (messageManager.hasPacketsToSend() && tentativasEnvio <= 3) {
						messageManager.sendPacket(getPortaCOM());
						tentativasEnvio++;
					} else {
						messageManager.discardCurrentMessage();
						enviarHandShake('\u0004');
						setPhase(Phase.IDLE);
					}
				}
				break;

			case '\u0004':
				if (phase == Phase.EQUIP_TRANSFER) {
					if (messageToReceive != null) {
						fireMessageReceived(messageToReceive);
						messageToReceive = null;
					}
					setPhase(Phase.IDLE);
				}
				break;

			case '\u0005':
				if (phase == Phase.IDLE) {
					setPhase(Phase.EQUIP_TRANSFER);
					enviarHandShake('\u0006');
				} else {
					enviarHandShake('\u0015');
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPhase(Phase phase) {
		Phase oldPhase = this.phase;
		this.phase = phase;
		firePhaseChanged(oldPhase, phase);
	}

	@Override
	public void fcTimedOut(EventObject e) throws Exception {
		setPhase(Phase.IDLE);
	}
	
	@Override
	public final void dataChanged() {
		try {
			String text = getPortaCOM().getInputString();
			if (text != null && packetParser.checkFormat(text)) {
				getPortaCOM().clearInputString();
				try {
					PacketParser.PacketParseResult result = packetParser.textToData(text);
					if (result.getParseResult() == PacketParser.ParseResult.SUCCESS) {
						packetRecebido(result.getData());
						enviarHandShake('\u0006');
					} else {
						enviarHandShake('\u0015');
					}
				} catch (ParseException e) {
					enviarHandShake('\u0015');
				}
			}
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");
		}
	}

	public void dataChanged(String text) {
		try {
			if (text != null && packetParser.checkFormat(text)) {
				getPortaCOM().clearInputString();
				try {
					PacketParser.PacketParseResult result = packetParser.textToData(text);
					if (result.getParseResult() == PacketParser.ParseResult.SUCCESS) {
						packetRecebido(result.getData());
						enviarHandShake('\u0006');
					} else {
						enviarHandShake('\u0015');
					}
				} catch (ParseException e) {
					enviarHandShake('\u0015');
				}
			}
		} catch (IOException e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "Falha na comunicação");
		}
	}

	protected void packetRecebido(String data) {
		Record record = recordParser.dataToRecord(data);
		if (record != null) {
			if (messageToReceive == null) {
				if (record.getType() == RecordType.MESSAGE_HEADER) {
					messageToReceive = new Message();
					messageToReceive.addRecord(record);
				}
			} else {
				messageToReceive.addRecord(record);
			}
		}
	}

	@Override
	public final String parse(String data) {
		return null;
	}

	private class MessageToSend {

		private MessageSentCallback callback;
		private Message message;

		public MessageToSend(Message message, MessageSentCallback callback) {
			this.callback = callback;
			this.message = message;
		}

		public MessageSentCallback getCallback() {
			return callback;
		}

		public Message getMessage() {
			return message;
		}

	}

	private class MessageManager {

		private Queue<MessageToSend> messages;
		private MessageToSend currentMessage;
		private Queue<String> packets;
		private int frameNumber;
		private PacketParser packetParser;
		private RecordParser recordParser;

		public MessageManager(PacketParser packetParser, RecordParser recordParser) {
			this.packetParser = packetParser;
			this.recordParser = recordParser;
			this.messages = new LinkedList<MessageToSend>();
			this.packets = new LinkedList<String>();
			frameNumber = 1;
		}

		public void addMessageToSend(Message message, MessageSentCallback callback) {
			messages.add(new MessageToSend(message, callback));
		}

		public void sendPacket(AbstractPort port) throws IOException {
			if (!packets.isEmpty()) {
				port.write(packets.peek());
			}
		}

		public void lastPacketSent() {
			packets.poll();
			if (packets.isEmpty() && currentMessage != null) {
				currentMessage.getCallback().messageSent(
						currentMessage.getMessage(),
						MessageSentCallback.MessageSentResult.SUCCESS);
				messages.poll();
			}
		}

		public boolean hasPacketsToSend() {
			return !packets.isEmpty();
		}

		private void discardCurrentMessage() {
			packets.clear();
			if (currentMessage != null && messages.peek() == currentMessage) {
				messages.poll();
				currentMessage.getCallback().messageSent(
						currentMessage.getMessage(),
						MessageSentCallback.MessageSentResult.ERROR);
			}
			currentMessage = null;
		}

		public boolean hasMessagesToSend() {
			return !messages.isEmpty();
		}

		public void nextMessage() {
			this.packets.clear();
			this.frameNumber = 1;
			currentMessage = null;
			if (!messages.isEmpty()) {
				this.currentMessage = messages.peek();
				RecordType lastRecordType = null;
				int sequenceNumber = 1;
				for (Record record : this.currentMessage.getMessage().getRecords()) {
					if (lastRecordType == record.getType()) {
						sequenceNumber++;
					} else {
						sequenceNumber = 1;
					}
					lastRecordType = record.getType();
					String data = recordParser.recordToData(record, sequenceNumber);
					String[] dataParts = StringUtil.dividir(data, 200);
					for (int i = 0; i < dataParts.length; i++) {
						boolean finalPacket = i == dataParts.length - 1;
						String text = packetParser.dataToText(frameNumber, dataParts[i], finalPacket);
						packets.add(text);
						// O número do quadro ASTM vai de 0 a 7 (módulo 8)
						frameNumber = (frameNumber + 1) % 8;
					}

				}
			}

		}

	}

	protected void addMessageToSend(Message message, MessageSentCallback callback) {
		messageManager.addMessageToSend(message, callback);
		if (phase == Phase.IDLE) {
			requestHostTransfer();
		}
	}

	protected void addMessageToSend(Message message) {
		addMessageToSend(message, new MessageSentCallback() {
			@Override
			public void messageSent(Message message, MessageSentResult result) {
			}
		});
	}

	protected void enviarHandShake(char handShake) throws IOException {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		getPortaCOM().write(String.valueOf(handShake));
	}
}
