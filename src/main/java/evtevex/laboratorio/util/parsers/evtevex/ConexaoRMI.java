/*
 * Connects to a remote support server over RMI and checks whether it accepts a given branch,
 * client and agreement. getServidor installs an RMI security manager if none is set and looks up
 * the stub bound as "servidorApoio" in the registry on the given host and port. testarServidor
 * takes that stub and returns one of the four status codes, and getTextoMensagem turns a code into
 * the user message, giving an empty string for SERVIDOR_AGUARDANDO_COMANDO or any unknown code.
 */
package evtevex.laboratorio.util.parsers.evtevex;

import evtevex.apoio.servidor.IServidor;
import evtevex.laboratorio.ControlaTempoInativo;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.SQLException;

public class ConexaoRMI {

    private IServidor servidor = null;

    /**
     * Status codes from testarServidor: 0 means every check passed, and each other value names the
     * first check that failed.
     */
    public static final int SERVIDOR_AGUARDANDO_COMANDO = 0;
    public static final int SERVIDOR_NAO_ATIVADO = 1;
    public static final int SERVIDOR_NAO_AUTENTICOU = 2;
    public static final int SERVIDOR_CONVENIO_NAO_AUTORIZADO = 3;

    public static IServidor getServidor(String servidor) throws Exception {

        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new java.rmi.RMISecurityManager());
        }

        // Pausa o controle de inatividade durante a consulta ao registro remoto
        boolean contando = false;
        // The assignment records whether counting was running, so the finally block restarts it
        // only in that case; if the lookup throws, counting is still restored before the exception
        // reaches the caller.
        if (contando = ControlaTempoInativo.contando()) {
            ControlaTempoInativo.parar();
        }
        try {
            Registry registro = LocateRegistry.getRegistry(servidor, 4445);
            return (IServidor) registro.lookup("servidorApoio");
        } finally {
            if (contando) {
                ControlaTempoInativo.iniciar();
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a null stub gives
     * SERVIDOR_NAO_ATIVADO without any remote call, then the client is checked, then the
     * agreement. Remote and SQL exceptions from the stub pass straight to the caller.
     */
    public static int testarServidor(IServidor servidor, String filialSelecionada, String codigoCliente, String codigoConvenio) throws SQLException, RemoteException {
        if (servidor == null) {
            return SERVIDOR_NAO_ATIVADO;
        }

        if (!servidor.validaCliente(filialSelecionada, codigoCliente)) {
            return SERVIDOR_NAO_AUTENTICOU;
        }

        if (!servidor.validaConvenio(filialSelecionada, codigoConvenio)) {
            return SERVIDOR_CONVENIO_NAO_AUTORIZADO;
        }

        return SERVIDOR_AGUARDANDO_COMANDO;
    }

    public static String getTextoMensagem(int erro) {

        if (erro == SERVIDOR_NAO_ATIVADO) {
            return "O servidor remoto não está ativado, tente novamente mais tarde";
        }

        if (erro == SERVIDOR_NAO_AUTENTICOU) {
            return "O servidor remoto não autenticou sua conexão. Entre em contato com o laboratório de apoio";
        }

        if (erro == SERVIDOR_CONVENIO_NAO_AUTORIZADO) {
            return "O convênio informado não está autorizado a receber dados do servidor de apoio. Entre em contato com o laboratório de apoio.";
        }

        return "";
    }

}
