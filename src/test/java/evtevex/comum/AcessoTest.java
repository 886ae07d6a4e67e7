package evtevex.comum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import evtevex.BancoLocal;
import evtevex.laboratorio.MenuSistema;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.menu.ItemMenu;
import evtevex.util.menu.Menu;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * O primeiro usuário do banco novo (usuario-inicial.sql, carregado por banco-local.sh): entra com a senha do
 * README e recebe, no login, os acessos de cada entrada do menu e dos botões das telas (Novo, Editar e Excluir
 * de Cidades), sem os de proibição ou limitação.
 */
class AcessoTest {

    @Test
    void primeiroUsuarioTemOsAcessosDoMenuEDosBotoesDasTelas() throws Exception {
        BancoLocal.conectar();
        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, "select usr_senha from usuario where upper(usr_codigo)=upper('admin') and usr_inativo = false");
        assertTrue(rs.next());
        assertEquals("admin", rs.getString("usr_senha"));
        Conexao.fecharStatement(st);

        Acesso.carregarAcessos("admin");

        Field f = MenuSistema.class.getDeclaredField("menu");
        f.setAccessible(true);
        entradasPermitidas(((Menu) f.get(new MenuSistema(new JPanel()))).getItens());
        // Novo, Editar e Excluir de Cidades (Cidade.defineAcessos)
        assertTrue(Acesso.getAcesso(Long.parseLong("0100100001")));
        assertTrue(Acesso.getAcesso(Long.parseLong("0100100002")));
        assertTrue(Acesso.getAcesso(Long.parseLong("0100100003")));
        assertFalse(Acesso.getAcesso(Requisicao.ACESSO_OCULTAR_DATA_HORA));
    }

    /**
     * A senha atual (Alterar senha) confere com as maiúsculas e minúsculas como foram gravadas, como no login.
     */
    @Test
    void senhaConfereComAsMaiusculasEMinusculasGravadas() throws Exception {
        BancoLocal.conectar();
        assertTrue(new UsuarioService().verificaSenhaUsuario("admin", "admin"));
        assertFalse(new UsuarioService().verificaSenhaUsuario("admin", "ADMIN"));
    }

    private static void entradasPermitidas(ItemMenu[] itens) {
        for (ItemMenu item : itens) {
            if (item.getCodigoAcesso() > 0) {
                assertTrue(Acesso.getAcesso(item.getCodigoAcesso()), item.getTexto());
            }
            entradasPermitidas(item.getItens());
        }
    }
}
