/*
 * Loads and wires the equipment interfacing described in a local XML configuration, returning the
 * interfacing object or null. A cached `Variaveis.equip` is returned at once. Otherwise each
 * configured port gets a listener created by reflection, registered according to the factory's
 * communication type code and given its own `FlowController`. The factory then builds the
 * interfacing object, which is linked in both directions to every listener. Last, a log file is
 * created. `gravarDataUltimoAcesso` records the opening time in the database.
 */
package evtevex.laboratorio.interfaceamento;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.DataChangedListenerOutput;
import evtevex.laboratorio.interfaceamento.comunicacao.FlowController;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocket;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServer;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerDouble;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketServerTriplex;
import evtevex.laboratorio.interfaceamento.comunicacao.PortaSocketSingle;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerInput;
import evtevex.laboratorio.interfaceamento.comunicacao.SoftHandShakeListenerOutput;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogArquivoInterface;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoException;
import evtevex.laboratorio.interfaceamento.comunicacao.log.LogInterfaceamentoService;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.padroes.socket.InterfaceSocketListener;
import evtevex.util.Funcoes;
import evtevex.util.EvtevexPropertiesService;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;

public class InterfaceamentoLoader {

    /**
     * Replaced with a fresh instance on every load, so the catch and finally blocks hide the
     * splash shown by the current call.
     */
    static SplashMensagem splash = new SplashMensagem();
    /**
     * Shared by every call to `criarArquivo` to create the interfacing log file.
     */
    private static final LogInterfaceamentoService service = new LogInterfaceamentoService();

    /**
     * Returns null when no equipment is configured or when any step throws; the error is shown to
     * the user rather than propagated.
     */
    public static FrmPadrao carregaInterfaceamentoConfigurado() {

        // Only `apa_classe` is used. It holds the protocol class name of the first equipment,
        // which selects both the factory and the listener package for every equipment in the list.
        String apa_nome = null, apa_classe = null;

        try {
            splash = new SplashMensagem();
            splash.mostrar("Carregando protocolo...");

            // The icon is reset before the cache check, so even a cached return leaves it cleared.
            Laboratorio.setIconeInterfaceamento(null);

            // Se o interfaceamento já existir retorna a variável existente
            if (Variaveis.equip != null) {
                return Variaveis.equip;
            }

            // The XML path comes from the local parameter "xml_interfaceamento". The resulting
            // list is kept in `Variaveis` for later use.
            Variaveis.equipamentos = ConfiguracaoSerial.loadConfiguracoes(ParametrosLocais.getParametro("xml_interfaceamento"));

            AbstractInterfaceamentoFactory aif = null;
            // A null or empty list ends the load with an error dialog and a null result.
            if ((Variaveis.equipamentos == null) || (Variaveis.equipamentos.size() == 0)) {
                splash.apagar();
                Funcoes.showErro(null, "Não foi possível abrir interfaceamento.\nNenhuma porta serial ou equipamento disponível nesta máquina.");
                return null;
            } else {
                // If the class name is X, the factory loaded is
                // evtevex.laboratorio.interfaceamento.interfaces.X.InterfaceamentoFactory. It
                // needs a public no-argument constructor. The last-access time is written only
                // after the factory is created.
                apa_classe = Variaveis.equipamentos.get(0).getProtocolo().getClasse();
                Class c = AbstractInterfaceamentoFactory.class;
                // InterfaceamentoFactory dinâmico 
                aif = (AbstractInterfaceamentoFactory) Class.forName("evtevex.laboratorio.interfaceamento.interfaces." + apa_classe + ".InterfaceamentoFactory").newInstance();

                // Guarda a data e hora de abertura do interfaceamento
                gravarDataUltimoAcesso(apa_classe);
            }

            // Each equipment is processed in list order. Any failure inside the loop aborts the
            // whole load through the catch below.
            for (ConfiguracaoSerial c1 : Variaveis.equipamentos) {

                // Carregar parâmetros de configuração
                if (c1 != null) {
                    // Parameters are loaded for the factory's communication type before the port
                    // is read below. A null entry skips this and then fails the null check that
                    // follows.
                    c1.load(aif.getTipoComunicacao());
                }

                // A new listener instance is created for each equipment, so ports never share a
                // listener.
                Class c2 = AbstractInterfaceamentoListener.class;
                // InterfaceListener dinâmico
                AbstractInterfaceamentoListener ail = (AbstractInterfaceamentoListener) Class.forName("evtevex.laboratorio.interfaceamento.interfaces." + apa_classe + ".InterfaceListener").newInstance();

                // A missing entry or port raises an exception, which reaches the catch and makes
                // the method return null.
                if (c1 == null || c1.getPortaCOM() == null) {
                    throw new Exception("Erro ao buscar a porta de comunicação do equipamento");
                }

                // Registra o listener conforme o tipo de comunicação do equipamento
                if (aif.getTipoComunicacao() == 0) {
                    // Type 0 registers on the port as returned. Codes 2, 3, 8, 9, 4 and 5 cast the
                    // port, and sometimes the listener, to the matching socket class, so a
                    // mismatch throws `ClassCastException`. Codes 4 and 5 register identically.
                    // Any other code registers nothing, but the port and flow are still set.
                    c1.getPortaCOM().addDataChangedListener(ail);
                    c1.getPortaCOM().addSoftHandShakeListener(ail);
                } else if (aif.getTipoComunicacao() == 2) {
                    ((PortaSocket) c1.getPortaCOM()).addDataChangedListenerInput((InterfaceSocketListener) ail);
                    ((PortaSocket) c1.getPortaCOM()).addDataChangedListenerOutput((InterfaceSocketListener) ail);
                    ((PortaSocket) c1.getPortaCOM()).addSoftHandShakeListenerInput((InterfaceSocketListener) ail);
                    ((PortaSocket) c1.getPortaCOM()).addSoftHandShakeListenerOutput((InterfaceSocketListener) ail);
                } else if (aif.getTipoComunicacao() == 3) {
                    ((PortaSocketServer) c1.getPortaCOM()).addDataChangedListener(ail);
                    ((PortaSocketServer) c1.getPortaCOM()).addSoftHandShakeListener(ail);
                } else if (aif.getTipoComunicacao() == 8) {
                    ((PortaSocketServerDouble) c1.getPortaCOM()).addDataChangedListenerInput((DataChangedListenerInput) ail);
                    ((PortaSocketServerDouble) c1.getPortaCOM()).addDataChangedListenerOutput((DataChangedListenerOutput) ail);
                    ((PortaSocketServerDouble) c1.getPortaCOM()).addSoftHandShakeListenerInput((SoftHandShakeListenerInput) ail);
                    ((PortaSocketServerDouble) c1.getPortaCOM()).addSoftHandShakeListenerOutput((SoftHandShakeListenerOutput) ail);
                } else if (aif.getTipoComunicacao() == 9) {
                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addDataChangedListenerInput((DataChangedListenerInput) ail);
                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addDataChangedListenerOutput((DataChangedListenerOutput) ail);
                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addDataChangedListenerInputTriplex((DataChangedListenerInput) ail);

                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addSoftHandShakeListenerInput((SoftHandShakeListenerInput) ail);
                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addSoftHandShakeListenerOutput((SoftHandShakeListenerOutput) ail);
                    ((PortaSocketServerTriplex) c1.getPortaCOM()).addSoftHandShakeListenerInputTriplex((SoftHandShakeListenerInput) ail);

                } else if (aif.getTipoComunicacao() == 4) {
                    ((PortaSocketSingle) c1.getPortaCOM()).addDataChangedListener(ail);
                    ((PortaSocketSingle) c1.getPortaCOM()).addSoftHandShakeListener(ail);
                } else if (aif.getTipoComunicacao() == 5) {
                    ((PortaSocketSingle) c1.getPortaCOM()).addDataChangedListener(ail);
                    ((PortaSocketSingle) c1.getPortaCOM()).addSoftHandShakeListener(ail);
                }
                // The listener keeps its port so it can use it outside these callbacks.
                ail.setPortaCOM(c1.getPortaCOM());

                ail.setFluxo(new FlowController()); // Cada listener tem sua própria instância de Fluxo
                // The configuration holds the same `FlowController` instance as its listener, so
                // both see one flow state.
                c1.setFluxoController(ail.getFluxo());
                c1.setInterfaceamentoListener(ail);
            }

            // Built only after every listener exists, because the next loop links each of them to
            // this object.
            AbstractInterfaceamento equip = aif.getInterfaceamento(Laboratorio.getInstancia());

            // Links each listener to the object in both directions: the listener reports receipts
            // to it, it sends through the listener, and the listener keeps a reference back to it.
            for (ConfiguracaoSerial c1 : Variaveis.equipamentos) {
                c1.getInterfacementoListener().addRecebimentoListener(equip);
                equip.addEnvioListener(c1.getInterfacementoListener());
                c1.getInterfacementoListener().setAbstractInterfaceamentoListener(equip);
            }
            // Only a request to the JVM for garbage collection; it may be ignored.
            System.gc();

            // Cria o arquivo de log do interfaceamento
            criarArquivo(equip);

            // The result is not stored in `Variaveis.equip` here, so the cache check above takes
            // effect only once that variable is set elsewhere.
            return equip;
        } catch (Exception ex) {
            // Covers reflection errors, bad casts and missing ports alike; the message and stack
            // trace are shown and null is returned.
            splash.apagar();
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.toString() + "\n" + ex.getMessage(), ex.getStackTrace());
            return null;
        } finally {
            splash.apagar();
        }
    }

    /**
     * A `LogInterfaceamentoException` is only reported, so a failure to create the log file never
     * stops the load from returning the interfacing object.
     */
    private static void criarArquivo(AbstractInterfaceamento equip) {
        try {
            equip.getAbaNaoEnviados().getColIndice("Interface");

            // May be null when the properties read failed; it is passed on to
            // `LogArquivoInterface` as it is.
            Integer intCodigo[] = getCodigoInterface();
            service.criarArquivo(new LogArquivoInterface(getFilial(), intCodigo));

        } catch (LogInterfaceamentoException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Reads the interfacing codes from the properties service. On an `ArquivoException` it shows
     * the error and returns null instead of throwing.
     */
    private static Integer[] getCodigoInterface() {
        try {
            return EvtevexPropertiesService.getCodigoInterfaceamento();
        } catch (ArquivoException e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    private static Integer getFilial() {
        return Integer.valueOf(Variaveis.filialPadrao);
    }

    private static boolean loadSerialCfg() {
        return true;

    }

    // Grava o último acesso de um interfaceamento
    private static void gravarDataUltimoAcesso(String classe) {

        // The statement is closed in finally on every path.
        Statement st = Conexao.getStatement();

        try {
            // The class name is escaped with `StringUtil.textoDBEscape` before concatenation;
            // `now()` is evaluated by the database.
            String sql = "update aparelhosinterface set apa_ultimoacesso = now() where apa_classe = " + StringUtil.textoDBEscape(classe);

            st.execute(sql);
            // `Conexao.arquivaSQL` runs only after a successful update. On an `SQLException`,
            // `Conexao.anulaSQL` runs instead and errors are only printed, so the caller continues
            // loading.
            Conexao.arquivaSQL();
        } catch (SQLException e) {
            try {
                Conexao.anulaSQL();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        } finally {
            Conexao.fecharStatement(st);
        }
    }

}
