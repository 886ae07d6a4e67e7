/*
 * Keeps a TCP connection to one address and port, and turns the bytes that arrive into events and
 * a text buffer. open connects, creates the listener lists and starts a thread that calls
 * readInput every 50 ms while executando is true. readInput hands a lone handshake byte to the
 * soft-handshake listeners; any other data is appended to stringInput and the data listeners are
 * notified. Callers take framed pieces from stringInput with removeInputString, while write sends
 * text and, on an IOException, reconnects once and resends. open must run before any add…Listener
 * call, because it creates the lists those methods use.
 */
package evtevex.laboratorio.interfaceamento.comunicacao;

import evtevex.util.logger.ErrorLogger;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class PortaSocketSingle extends AbstractPort{

  private DataOutputStream os;

  private BufferedInputStream is;

  private Socket socket;
  private String address;
  private int porta;
  /**
   * Loop condition of the reading thread. close sets it false, so the thread leaves its loop after
   * its current pass.
   */
  private boolean executando = false;
  /**
   * Text received but not yet taken. The reading thread appends to it, and removeInputString and
   * clearInputString cut it.
   */
  private String stringInput = "";

  protected ArrayList<DataChangedListener> data_changed_listeners;
  protected ArrayList<SoftHandShakeListener> soft_handshake_listeners;

  /**
   * Has an empty body, so connecting needs the two-argument open.
   */
  @Override
  @Deprecated
  public void open(final String address) throws Exception {
  }

  /**
   * Creates fresh listener lists, so listeners added before a re-open are dropped. Address and
   * port are stored only after initSocket succeeds, so a failed connect leaves the earlier values
   * for reconecta.
   */
  public void open(final String address, final int porta) throws IOException {
    data_changed_listeners = new ArrayList<DataChangedListener>();
    soft_handshake_listeners = new ArrayList<SoftHandShakeListener>();
    log_listeners = new ArrayList<LogListener>();
    log_file_listeners = new ArrayList<LogFileListener>();

    stringInput = "";

    initSocket(address, porta);

    this.address = address;
    this.porta = porta;
  }

  public boolean isOpened() {
    // Socket.isConnected stays true once a connection was made, even after close.
    return this.socket != null && this.socket.isConnected();
  }

  private void initSocket(final String address, final int porta) throws IOException {
    this.socket = new Socket(address, porta);
    this.is = new BufferedInputStream(this.socket.getInputStream());
    this.os = new DataOutputStream(this.socket.getOutputStream());
    this.executando = true;

    final Thread threadReadInput = new Thread() {
      @Override
      public void run() {
        while (executando == true) {
          readInput();
          try {
            sleep(50);
          }
          catch (final InterruptedException e) {
          }
        }
      }
    };
    threadReadInput.start();
  }

  /**
   * Opens a new socket at the stored address and port, which also starts a new reading thread.
   */
  private void reconecta() throws IOException {
    close();
    initSocket(address, porta);
  }

  @Override
  public void write(final String messageString) throws IOException {
    log(messageString);

    // Empty text is neither fired to listeners nor sent.
    if (this.isOpened() && messageString.length() > 0) {
      fireOutputLog(messageString);
      fireOutputLogFile(messageString);
      try {
        // Locking on the stream keeps concurrent writes from interleaving. writeBytes sends only
        // the low eight bits of each char.
        synchronized (os) {
          os.writeBytes(messageString);
          os.flush();
        }
      }
      catch (final IOException e) {
        // Only one retry is made. If it fails too, the IOException reaches the caller.
        reconecta();
        os.writeBytes(messageString);
        os.flush();
      }
    }
  }

  @Override
  public void close() {
    try{
      this.executando = false;
      this.os.close();
      synchronized (os) {
        this.os.close();
      }
      this.socket.close();
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the text up to and including the first delimiter and cuts it from the buffer: with
   * "ABC|DEF" and "|" it returns "ABC|" and leaves "DEF". When the delimiter is absent it returns
   * "" and the buffer is kept.
   */
  @Override
  public String removeInputString(final String delimitador) {
    if (this.stringInput.indexOf(delimitador) >= 0) {
      final int delsize = delimitador.length();
      final String head = this.stringInput.substring(0, this.stringInput.
          indexOf(delimitador) + delsize);
      this.stringInput = this.stringInput.substring(this.stringInput.indexOf(
          delimitador) + delsize);
      return head;
    }
    else {
      return "";
    }
  }

  /**
   * Takes the first n characters only when the buffer is longer than n: with "ABCDE", n = 3 gives
   * "ABC" and leaves "DE", while n = 5 gives "".
   */
  public String removeInputString(final int delimitador) {
    if (this.stringInput.length() > delimitador) {
      final String head = this.stringInput.substring(0, delimitador);
      this.stringInput = this.stringInput.substring(delimitador);
      return head;
    }
    else {
      return "";
    }
  }

  public int getStringInputLength() {
    return this.stringInput.length();
  }

  /**
   * When available() is 0, the zero-length read returns 0 and yields "", which the empty branch
   * ignores. Bytes are decoded with the platform default charset.
   */
  public synchronized void readInput() {

    if (socket == null) {
      return;
    }

    try {
      final byte[] readBuffer = new byte[is.available()];
      final int numBytes = is.read(readBuffer);
      final String tempString = new String(readBuffer, 0, numBytes);

      // A handshake character counts only when it arrives as a one-byte chunk. The same byte
      // inside a longer chunk is appended as data.
      if(numBytes == 1) {
        final char c = tempString.charAt(0);
        if (this.isHandShakeChar(c)) {
          fireInputLog(tempString);
          fireInputLogFile(tempString);
          fireInputSoftHandshake(c);
        }
        else {
          this.stringInput = this.stringInput + tempString;
          fireInputLog(tempString);
          fireInputLogFile(tempString);
          fireInputChanged();
        }
      }
      else if(tempString == null || tempString.isEmpty()) {
      }
      else {
        this.stringInput = this.stringInput + tempString;
        fireInputLog(tempString);
        fireInputLogFile(tempString);
        fireInputChanged();
      }
    }
    catch (final Exception e) {
      // The error is reported and the reading thread polls again on its next pass.
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
          "PortSocket:228");
    }
  }

  private void fireInputChanged() {
    if (socket == null) {
      return;
    }

    for (final DataChangedListener listener : this.data_changed_listeners) {
      listener.dataChanged();
    }
  }

  private void fireInputSoftHandshake(final char c) {
    if (socket == null) {
      return;
    }

    for (final SoftHandShakeListener listener : this.soft_handshake_listeners) {
      listener.handShakeCharReceived(c);
    }
  }

  private void fireInputLog(final String log) {
    for (final LogListener listener : this.log_listeners) {
      listener.inputLog(log);
    }
  }

  private void fireOutputLog(final String log) {
    for (final LogListener listener : this.log_listeners) {
      listener.outputLog(log);
    }
  }

  private void fireInputLogFile(final String log) {
    for (final LogFileListener listener : this.log_file_listeners) {
      listener.inputLogFile(log);
    }
  }

  private void fireOutputLogFile(final String log) {
    for (final LogFileListener listener : this.log_file_listeners) {
      listener.outputLogFile(log);
    }
  }

  /**
   * Checks the ten handshake constants this class inherits.
   */
  public boolean isHandShakeChar(final char c) {
    return c == ACK || c == NAK || c == ENQ || c == SYN || c == DEL ||
        c == CAN || c == NUL || c == EOT || c == DLE || c == STX;
  }

  @Override
  @Deprecated
  public void flush() {
  }

  @Override
  public void clearInputString() {
    this.stringInput = "";
  }

  @Override
  public String getInputString() {
    return this.stringInput;
  }

  @Override
  public void removeHandshakeAndDataListeners() {
    // Does nothing before open. Log listeners are kept.
    if (socket != null) {
      this.data_changed_listeners.clear();
      this.soft_handshake_listeners.clear();
    }
  }

  @Override
  public void addDataChangedListener(final DataChangedListener listener) {
    // A listener already present, by equals, is not added twice.
    if (!this.data_changed_listeners.contains(listener)) {
      this.data_changed_listeners.add(listener);
    }
  }

  @Override
  public void addSoftHandShakeListener(final SoftHandShakeListener listener) {
    if (!this.soft_handshake_listeners.contains(listener)) {
      this.soft_handshake_listeners.add(listener);
    }
  }

  /**
   * Applies readInput's single-byte handshake rule to text passed in by a caller, using numBytes
   * rather than the string's length as the chunk size.
   */
  @Override
  public void read(final String tempString, final int numBytes) {
    try {
      log(tempString);
    }
    catch (final IOException e) {
      ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
    }

    if (numBytes == 1) {
      final char c = tempString.charAt(0);
      if (isHandShakeChar(c)) {
        fireInputLog(tempString);
        fireInputLogFile(tempString);
        fireInputSoftHandshake(c);
      }
      else {
        stringInput = stringInput + tempString;
        fireInputLog(tempString);
        fireInputLogFile(tempString);
        fireInputChanged();
      }
    }
    else if (tempString == null || tempString.isEmpty()) {
    }
    else {
      stringInput = stringInput + tempString;
      fireInputLog(tempString);
      fireInputLogFile(tempString);
      fireInputChanged();
    }
  }

}
