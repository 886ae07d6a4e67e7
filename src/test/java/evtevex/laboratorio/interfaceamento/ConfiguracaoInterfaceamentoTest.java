/*
 * Checks the equipment configuration screen from saving through reopening. The first test sets the
 * protocol, TCP address, port and selected equipment on a ConfigEquipamento through its private
 * fields, then calls the private acaoSalvar. It reads the result back three ways: from the
 * interface table, from the local properties file through ConfiguracaoSerial, and from a newly
 * built screen. The second test loads, by name, the factory and the listener of each protocol the
 * database offers. The static state both tests touch (properties path, local interfacing
 * parameter, equipment list, interface row 98) is reset after each test.
 */
package evtevex.laboratorio.interfaceamento;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.interfaceamento.configuracao.ConfigEquipamento;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.configuracao.EquipamentoFilial;
import evtevex.laboratorio.interfaceamento.configuracao.ProtocoloInterface;
import evtevex.laboratorio.interfaceamento.util.BDUtil;
import evtevex.util.TTextField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A configuração de equipamentos: o que a tela grava (configuração local e tabela interface) e lê de volta na
 * abertura seguinte, e os drivers que ela oferece, cada um carregável pelo nome como o carregador os carrega.
 */
class ConfiguracaoInterfaceamentoTest {

    /**
     * The save writes its properties file into this temporary folder.
     */
    @TempDir
    Path pasta;

    @AfterEach
    void limpar() throws Exception {
        // These static settings outlive a single test, so each one is reset here.
        Variaveis.caminhoProperties = "";
        ParametrosLocais.setParametro(ParametrosLocais.XML_INTERFACEAMENTO, "");
        Variaveis.equipamentos = null;
        Conexao.anulaSQL();
        // Removes row 98, which the first test inserts, between the anulaSQL and arquivaSQL calls.
        BancoLocal.executar("delete from interface where fil_codigo = 1 and int_codigo = 98");
        Conexao.arquivaSQL();
    }

    /**
     * getDeclaredField looks only at ConfigEquipamento itself, so this helper reaches only fields
     * declared in that class, whatever the owner object is.
     */
    private static Object campo(Object dono, String nome) throws Exception {
        Field f = ConfigEquipamento.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(dono);
    }

    @Test
    @SuppressWarnings("unchecked")
    void equipamentoPorTcpGravadoELidoNaAberturaSeguinte() throws Exception {
        BancoLocal.conectar();
        // Equipment 98 must exist in branch 1 before the screen is built, since the loop below
        // looks for it in the available list.
        BancoLocal.executar("insert into interface (fil_codigo, int_codigo, int_descricao, int_inativo) values (1, 98, 'Analisador 98', false)");
        Conexao.arquivaSQL();
        // The path is set before the screen is built, so the save writes evtevex.properties into
        // the temp folder, as checked later.
        Variaveis.caminhoProperties = pasta.toString();
        Variaveis.filialPadrao = "1";

        // o usuário escolhe o protocolo, informa a porta TCP, passa o equipamento para os selecionados e salva
        ConfigEquipamento tela = new ConfigEquipamento();
        JComboBox<ProtocoloInterface> protocolo = (JComboBox<ProtocoloInterface>) campo(tela, "comboProtocolo");
        // Selects the protocol by its class name. If no item matches, the combo keeps its default
        // item and the later assertions fail.
        for (int i = 0; i < protocolo.getItemCount(); i++) {
            if (protocolo.getItemAt(i).getClasse().equals("atellicasolution")) {
                protocolo.setSelectedIndex(i);
            }
        }
        ((TTextField) campo(tela, "textDescricao")).setText("Imunoensaio");
        ((TTextField) campo(tela, "textEnderecoSocket")).setText("127.0.0.1");
        ((TTextField) campo(tela, "textPortaSocketInput")).setText("5000");
        DefaultListModel<Object> disponiveis = (DefaultListModel<Object>) campo(tela, "modeloEquipamentos");
        DefaultListModel<Object> selecionados = (DefaultListModel<Object>) campo(tela, "modeloSelecionados");
        // Removing an item shifts the list, so the index would skip the next entry. Only equipment
        // 98 is expected to match, so this does not matter here.
        for (int i = 0; i < disponiveis.size(); i++) {
            if (((EquipamentoFilial) disponiveis.get(i)).getEquipamento() == 98) {
                selecionados.addElement(disponiveis.remove(i));
            }
        }
        // acaoSalvar is private and is invoked directly, without going through any button.
        Method salvar = ConfigEquipamento.class.getDeclaredMethod("acaoSalvar");
        salvar.setAccessible(true);
        salvar.invoke(tela);

        // na tabela, o protocolo da configuração do equipamento
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery("select int_xml from interface where fil_codigo = 1 and int_codigo = 98");
            assertTrue(rs.next());
            // The saved XML must start with the protocol tag. The message argument prints the
            // whole XML when it does not.
            assertTrue(rs.getString(1).startsWith("<protocolo>atellicasolution</protocolo>"), rs.getString(1));
        } finally {
            Conexao.fecharStatement(st);
        }

        // na abertura seguinte: a configuração local lida do arquivo, pelo carregador e pela tela
        ParametrosLocais.setParametro(ParametrosLocais.XML_INTERFACEAMENTO, "");
        assertTrue(Files.exists(pasta.resolve("evtevex.properties")));
        // The in-memory parameter was cleared just above, so what is read here can only come from
        // the file written by the save.
        ParametrosLocais.carregaParametros();
        // The saved XML is parsed back into exactly one configuration, holding the protocol,
        // socket address, input port and equipment 98.
        List<ConfiguracaoSerial> lidas = ConfiguracaoSerial.loadConfiguracoes(ParametrosLocais.getParametro(ParametrosLocais.XML_INTERFACEAMENTO));
        assertEquals(1, lidas.size());
        assertEquals("atellicasolution", lidas.get(0).getProtocolo().getClasse());
        assertEquals("127.0.0.1", lidas.get(0).getEnderecoSocket());
        assertEquals("5000", lidas.get(0).getPortaSocketInput());
        assertEquals(Integer.valueOf(98), lidas.get(0).getEquipamentos().get(0).getEquipamento());

        // A second screen built from the same saved state must show the same choices, so the
        // screen reads back what it wrote.
        ConfigEquipamento reaberta = new ConfigEquipamento();
        assertEquals("atellicasolution", ((ProtocoloInterface) ((JComboBox<?>) campo(reaberta, "comboProtocolo")).getSelectedItem()).getClasse());
        assertEquals("5000", ((TTextField) campo(reaberta, "textPortaSocketInput")).getText());
        assertEquals("Imunoensaio", ((TTextField) campo(reaberta, "textDescricao")).getText());
        DefaultListModel<?> reabertos = (DefaultListModel<?>) campo(reaberta, "modeloSelecionados");
        assertEquals(1, reabertos.size());
        assertEquals(Integer.valueOf(98), ((EquipamentoFilial) reabertos.get(0)).getEquipamento());
    }

    /** Para os timers que o listener iniciou (sem porta aberta, só dariam erro nos testes seguintes). */
    private static void pararTimers(Object listener) throws Exception {
        // Walks up from the listener's class through each superclass, because a timer may be
        // declared in a parent listener class.
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // Only instance fields whose declared type is exactly javax.swing.Timer or
                // java.util.Timer are handled.
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && (f.getType() == javax.swing.Timer.class || f.getType() == java.util.Timer.class)) {
                    f.setAccessible(true);
                    // A Swing timer is stopped and a java.util timer is cancelled. A null field
                    // fails both checks and is skipped.
                    if (f.get(listener) instanceof javax.swing.Timer) {
                        ((javax.swing.Timer) f.get(listener)).stop();
                    } else if (f.get(listener) != null) {
                        ((java.util.Timer) f.get(listener)).cancel();
                    }
                }
            }
        }
    }

    @Test
    void cadaProtocoloOferecidoCarregaFabricaEListenerPeloNome() throws Exception {
        BancoLocal.conectar();
        Map<String, String> protocolos = BDUtil.getInterfacesProtocolosDisponiveis();
        // Keys are descriptions and values are package names under interfaces. The size check
        // guards against an empty or cut-short map passing with no failures.
        assertTrue(protocolos.size() > 300, "protocolos oferecidos: " + protocolos.size());
        List<String> falhas = new ArrayList<String>();
        for (Map.Entry<String, String> p : protocolos.entrySet()) {
            try {
                // os listeners leem a configuração do equipamento, que o carregador guarda antes de criá-los
                Variaveis.equipamentos = ConfiguracaoSerial.loadConfiguracoes("<interfaceamento><descricao>" + p.getKey()
                    + "</descricao><protocolo><protocolo_classe>" + p.getValue() + "</protocolo_classe></protocolo><arquivo></arquivo>"
                    + "<equipamentos><equipamento><filial>1</filial><equipamento_codigo>98</equipamento_codigo></equipamento></equipamentos>"
                    + "</interfaceamento>");
                // Both class names are built from the package name, so a package missing either
                // class is recorded through the Throwable branch with its ClassNotFoundException.
                AbstractInterfaceamentoFactory fabrica = (AbstractInterfaceamentoFactory) Class.forName(
                    "evtevex.laboratorio.interfaceamento.interfaces." + p.getValue() + ".InterfaceamentoFactory").getDeclaredConstructor().newInstance();
                Object listener = Class.forName("evtevex.laboratorio.interfaceamento.interfaces." + p.getValue() + ".InterfaceListener")
                    .getDeclaredConstructor().newInstance();
                assertNotNull(listener);
                // Timers are stopped right after construction so that a listener with no open port
                // does not fire during later iterations.
                pararTimers(listener);
                int tipo = fabrica.getTipoComunicacao();
                // The communication type must lie between TIPO_SERIAL and
                // TIPO_SOCKETSERVERTRIPLEX, both included. Any other value is recorded.
                if (tipo < AbstractInterfaceamentoFactory.TIPO_SERIAL || tipo > AbstractInterfaceamentoFactory.TIPO_SOCKETSERVERTRIPLEX) {
                    falhas.add(p.getKey() + ": tipo " + tipo);
                }
            } catch (java.lang.reflect.InvocationTargetException e) {
                // o aviso do próprio driver sobre a configuração (ODBC só no Windows, número do equipamento) é uma janela,
                // que os testes não abrem: o driver carregou
                if (!(e.getCause() instanceof java.awt.HeadlessException)) {
                    // Constructor errors arrive wrapped in InvocationTargetException. A
                    // HeadlessException cause means the driver tried to open a dialog, which still
                    // counts as loaded.
                    falhas.add(p.getKey() + " (" + p.getValue() + "): " + e.getCause());
                }
            } catch (Throwable e) {
                // Any other throwable is recorded with its cause when it has one, otherwise with
                // itself.
                falhas.add(p.getKey() + " (" + p.getValue() + "): " + (e.getCause() != null ? e.getCause() : e));
            }
        }
        // Comparing with an empty list reports every failing protocol at once instead of stopping
        // at the first.
        assertEquals(List.of(), falhas);
    }
}
