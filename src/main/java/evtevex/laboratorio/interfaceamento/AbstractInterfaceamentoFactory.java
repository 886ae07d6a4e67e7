/*
 * Declares the contract for factories that build an AbstractInterfaceamento bound to a parent
 * JFrame and that report a name, request and reply strings, serial info and an int communication
 * type.
 */
package evtevex.laboratorio.interfaceamento;

import javax.swing.JFrame;

public interface AbstractInterfaceamentoFactory
{
    /**
     * Ten distinct int codes, 0 through 9, one per communication kind.
     */
    public static final int TIPO_SERIAL = 0;
    public static final int TIPO_FILE = 1;
    public static final int TIPO_SOCKET = 2;
    public static final int TIPO_SOCKETSERVER = 3;
    public static final int TIPO_SOCKETSINGLE = 4;
    public static final int TIPO_SOCKETASTM = 5;
    public static final int TIPO_ODBC = 6;
    public static final int TIPO_MANUAL = 7;
    public static final int TIPO_SOCKETSERVER2 = 8;
    public static final int TIPO_SOCKETSERVERTRIPLEX = 9;
    
    public AbstractInterfaceamento getInterfaceamento(JFrame parent);
    
    public String getNomeInterfaceamento();

    public String getEnvioRequisicao();

    public String getRetornoRequisicao();
    
    public String getSerialInfo();
    
    public int getTipoComunicacao();
}
