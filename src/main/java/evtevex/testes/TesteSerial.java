/*
 * Opens the last serial port the system reports, sends one message built by
 * TestesInterface.arruma, and then prints whatever arrives in an endless loop. carregar picks and
 * configures the port, main opens it with up to three attempts, white writes the message, and read
 * polls for input.
 */
package evtevex.testes;

import com.fazecast.jSerialComm.SerialPort;

import evtevex.laboratorio.interfaceamento.util.TestesInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TesteSerial {

    private static SerialPort carregar() {
        SerialPort[] serialPorts = SerialPort.getCommPorts();

        SerialPort serialPort = null;
        // The loop keeps overwriting, so the port reported last wins. When no port is found,
        // serialPort stays null and carregar returns null.
        for (SerialPort porta : serialPorts) {
            serialPort = porta;
        }
        if (serialPort != null) {
            System.out.println("Porta encontrada: " + serialPort.getPortDescription());
            System.out.println("Localização: " + serialPort.getPortLocation());
            System.out.println("Nome descritivo: " + serialPort.getDescriptivePortName());
            System.out.println("Nome do sistema: " + serialPort.getSystemPortName());
            System.out.println("Caminho do sistema: " + serialPort.getSystemPortPath());

            // Usa a última porta encontrada, obtida pelo caminho do sistema
            SerialPort comPort = SerialPort.getCommPort(serialPort.getSystemPortPath());

            
            // Sets 9600 baud, 8 data bits, one stop bit and no parity.
            comPort.setComPortParameters(
                    9600,8,
                    SerialPort.ONE_STOP_BIT,
                    SerialPort.NO_PARITY);

            // A semi-blocking read with a zero timeout waits until at least one byte is available.
            // read also checks bytesAvailable first, so readBytes is only called while data is
            // pending.
            comPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);

            return comPort;
        } else {
            System.out.println("Nenhuma porta serial encontrada.");
            return null;
        }
    }

    private static void white(SerialPort comPort) throws IOException {

        OutputStream output = comPort.getOutputStream();

        // Sent with getBytes, so the text is encoded in the platform default charset.
        String message = TestesInterface.arruma("b");

        output.write(message.getBytes());

        try {
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("Mensagem enviada: " + message);

    }

    /**
     * Polls every 20 ms while nothing is waiting, then reads at most 1024 bytes and prints them
     * decoded as UTF-8. The loop has no exit, so only an exception leaves it.
     */
    private static void read(SerialPort comPort) throws InterruptedException {

        // Lê os dados recebidos
        byte[] readBuffer = new byte[1024];
        while (true) {

            if (comPort.bytesAvailable() == 0) {
                Thread.sleep(20);
                continue;
            }

            int numBytes = comPort.readBytes(readBuffer, readBuffer.length);

            if (numBytes > 0) {
                String data = new String(readBuffer, 0, numBytes, StandardCharsets.UTF_8);
                System.out.println("Dados recebidos: " + data);
            }

        }

    }

    public static void main(String[] args) throws InterruptedException, IOException {

        SerialPort comPort = carregar();

        if (comPort == null) {
            return;
        }
        // Abre a porta serial
        if (!comPort.openPort()) {
            comPort.closePort(); // Certifique-se de que tudo está liberado
            if (!comPort.openPort()) {
                // Third attempt: stops the library from applying the stored port parameters when
                // opening, then tries once more. If that also fails, the program prints a message
                // and ends.
                comPort.disablePortConfiguration();
                if (!comPort.openPort()) {

                    System.out.println("Falha ao abrir a porta");
                    return;
                }
            }
        }
        System.out.println("Porta aberta com sucesso!");

        white(comPort);
        read(comPort);

        // Fecha a porta ao final

        comPort.closePort();

        System.out.println("Porta fechada.");

    }
}
