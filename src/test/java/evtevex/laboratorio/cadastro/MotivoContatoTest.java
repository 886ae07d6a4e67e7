package evtevex.laboratorio.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.model.bean.cadastro.MotivoDeContatoBean;
import evtevex.util.TTextField;

import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Uma gravação que falha anula a transação: o que ficou pendente não segue aberto para a próxima gravação. A edição de
 * um motivo grava o código carregado, mesmo com mais de dois dígitos.
 */
class MotivoContatoTest {

    private final String filial = Variaveis.filialPadrao;

    @AfterEach
    void desfaz() throws Exception {
        Variaveis.filialPadrao = filial;
        BancoLocal.desfazer();
    }

    @Test
    void gravacaoQueFalhaAnulaATransacao() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        MotivoContato tela = new MotivoContato();
        tela.novo();
        ((TTextField) campo(tela, "textDescricao")).setText("RETORNO – LIGAÇÃO");
        // o travessão (colado de outro programa) não existe no LATIN1 do banco, e a gravação falha
        tela.salvar(false);
        // sem o rollback a transação fica abortada e o comando seguinte da conexão falha
        assertEquals("1", BancoLocal.valor("select 1"));
    }

    @Test
    void edicaoDeCodigoDeTresDigitosGravaOMesmoCodigo() throws Exception {
        BancoLocal.conectar();
        Variaveis.filialPadrao = "1";
        MotivoDeContatoBean carregado = new MotivoDeContatoBean();
        carregado.setCodigo(100);
        carregado.setDescricao("RETORNO DE LIGACAO");
        carregado.setExigirMotivo(false);
        MotivoContato tela = new MotivoContato();
        tela.setStatus(3);
        tela.preencherCampos(carregado);
        // o código é lido de volta do campo na gravação da edição
        assertEquals(Integer.valueOf(100), ((MotivoDeContatoBean) tela.getBeanPreenchido()).getCodigo());
    }

    private static Object campo(MotivoContato tela, String nome) throws Exception {
        Field f = MotivoContato.class.getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(tela);
    }
}
