/*
 * Round-trips Mensagem through toString and parse. The text form is an id in brackets, then an
 * action, then "!", then "key=value;" items, with list values joined by commas. validarPadrao
 * decides whether a text is well formed, and parse returns an empty message for text that fails
 * it. The tests also check that values containing the protocol's own symbols come back unchanged,
 * and that a message with no items is still valid.
 */
package evtevex.servidor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Mensagem trocada entre estacao e servidor: "[id]acao!item=v1,v2;" serializada e lida de volta.
 */
class MensagemTest {

    @Test
    void serializaELeDeVoltaIdAcaoEItens() {
        Mensagem msn = new Mensagem("agendamento", "acaobloqueia");
        msn.setString("sala", "3");
        msn.setString("datahora", "10/01/2024 08:30");
        msn.setList("estacoes", Arrays.asList("RECEPCAO", "COLETA1"));

        String str = msn.toString();
        // Items appear in the order they were set, and the last assertion below needs the parsed
        // message to serialize back to exactly this string.
        assertEquals("[agendamento]acaobloqueia!sala=3;datahora=10/01/2024 08:30;estacoes=RECEPCAO,COLETA1;", str);
        assertTrue(Mensagem.validarPadrao(str));

        Mensagem lida = Mensagem.parse(str);
        assertTrue(lida.mesmoID("agendamento"));
        assertTrue(lida.mesmaAcao("acaobloqueia"));
        assertEquals("10/01/2024 08:30", lida.getString("datahora"));
        assertEquals(Arrays.asList("RECEPCAO", "COLETA1"), lida.getList("estacoes"));
        assertEquals(str, lida.toString());
    }

    @Test
    void valoresComSimbolosDoProtocoloVoltamIguais() {
        Mensagem msn = new Mensagem("conexao", "validar");
        // The value contains every protocol symbol plus a backslash, so a missing escape would
        // break either the validation or the parse.
        msn.setString("chave", "a=b;[c],d\\e");
        // An empty value still makes an item, which contemItem must report.
        msn.setString("origem", "");
        String str = msn.toString();
        assertTrue(Mensagem.validarPadrao(str));

        Mensagem lida = Mensagem.parse(str);
        assertEquals("a=b;[c],d\\e", lida.getString("chave"));
        assertTrue(lida.contemItem("origem"));
        assertEquals("", lida.getString("origem"));
        // Sem itens a mensagem ainda e valida
        assertTrue(Mensagem.validarPadrao(new Mensagem("usuario", "logout").toString()));
    }

    @Test
    void rejeitaMensagemForaDoPadrao() {
        // Each rejected string breaks one rule in turn: it is empty, it has no opening bracket,
        // the id has a hyphen, an item has no "=", an item has no closing ";", the value has an
        // unescaped second "=", or the text ends on a lone backslash.
        assertFalse(Mensagem.validarPadrao(""));
        assertFalse(Mensagem.validarPadrao("conexao]fechar!"));
        assertFalse(Mensagem.validarPadrao("[con-exao]fechar!"));
        assertFalse(Mensagem.validarPadrao("[conexao]fechar!origem"));
        assertFalse(Mensagem.validarPadrao("[conexao]fechar!origem=X"));
        assertFalse(Mensagem.validarPadrao("[conexao]fechar!origem=a=b;"));
        assertFalse(Mensagem.validarPadrao("[conexao]fechar!origem=X\\"));
        // O parse de uma string invalida devolve uma mensagem vazia
        Mensagem lida = Mensagem.parse("[conexao]fechar!origem=X");
        // The empty message has an empty id, so mesmoID("") matches.
        assertTrue(lida.mesmoID(""));
        assertTrue(lida.getItens().isEmpty());
        // Id e acao so com letras, numeros e _
        assertEquals("[]!", new Mensagem("con exao", "fechar").toString());
    }
}
