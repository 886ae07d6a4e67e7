package evtevex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import evtevex.BancoLocal;
import evtevex.comum.dados.DadosExames;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Data de entrega do exame na recepção, em junho de 2024 (dia 3 é segunda). Prazo 1: um dia, de segunda a sexta
 * ("SRRRRRS"), entrada até 10:00, saída 17:00 (sábado 12:00).
 */
class ExameUtilTest {

    @BeforeAll
    static void gravaPrazos() throws SQLException {
        BancoLocal.executar(
            "insert into prazoentrega (fil_codigo, prz_codigo, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, "
                + "prz_horasaidasabado, prz_avisar) values (1, 1, 'SRRRRRS', 1, '10:00', '17:00', '12:00', false)",
            "insert into prazoentrega (fil_codigo, prz_codigo, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, "
                + "prz_horasaidasabado, prz_avisar) values (1, 2, 'SRRRRRR', 3, '10:00', '17:00', '12:00', false)",
            "insert into prazoentrega (fil_codigo, prz_codigo, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida, "
                + "prz_horasaidasabado, prz_avisar) values (1, 3, 'SRRRRRS', 1, '10:00', '17:00', '12:00', true)",
            "insert into examematconvenioprazo (fil_codigo, exa_codigo, mco_codigo, con_codigo, prz_codigo) values (1, 'GLI', 1, 5, 2)",
            "insert into destino (fil_codigo, des_codigo, des_horasaida, des_horasaidasabado) values (1, 'D1', '18:30', null)",
            "insert into feriados (fer_dia, fer_motivo, fer_fixo, fer_permitiragendamento, fil_codigo) values ('2024-06-11', 'Municipal', false, false, 1)",
            "insert into feriados (fer_dia, fer_motivo, fer_fixo, fer_permitiragendamento, fil_codigo) values ('2000-06-19', 'Padroeira', true, false, 1)",
            "insert into feriados (fer_dia, fer_motivo, fer_fixo, fer_permitiragendamento, fil_codigo) values ('2023-06-25', 'Só em 2023', false, false, 1)",
            "insert into feriados (fer_dia, fer_motivo, fer_fixo, fer_permitiragendamento, fil_codigo) values ('2024-06-04', 'Outra filial', false, false, 2)");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
    }

    @Test
    void entregaNoDiaUtilSeguinte() throws Exception {
        assertEquals("04/06/2024 17:00", entrega("1", "03/06/2024 08:00", "9", null));
    }

    @Test
    void entradaDepoisDoHorarioEFimDeSemanaAdiamAEntrega() throws Exception {
        assertEquals("05/06/2024 17:00", entrega("1", "03/06/2024 11:00", "9", null));
        assertEquals("10/06/2024 17:00", entrega("1", "07/06/2024 08:00", "9", null));
    }

    @Test
    void feriadoDaFilialPulaODia() throws Exception {
        assertEquals("12/06/2024 17:00", entrega("1", "10/06/2024 08:00", "9", null));
        // Entrada no feriado: o prazo só começa no dia útil seguinte
        assertEquals("13/06/2024 17:00", entrega("1", "11/06/2024 08:00", "9", null));
        // Fixo vale todo ano; o de outro ano não fixo não conta
        assertEquals("20/06/2024 17:00", entrega("1", "18/06/2024 08:00", "9", null));
        assertEquals("25/06/2024 17:00", entrega("1", "24/06/2024 08:00", "9", null));
    }

    @Test
    void prazoDoConvenioHorarioDoDestinoEAviso() throws Exception {
        // Prazo 2 do convênio 5 para GLI: três dias, com sábado; no sábado vale a saída de sábado
        assertEquals("08/06/2024 12:00", entrega("1", "05/06/2024 08:00", "5", null));
        assertEquals("04/06/2024 18:30", entrega("1", "03/06/2024 08:00", "9", "D1"));
        // Prazo de avisar não tem data
        assertNull(ExameUtil.calculaDataEntrega("1", "3", "GLI", "1", "9", data("03/06/2024 08:00"), null, new Date()));
        // Prazo sem cadastro também avisa, em vez de procurar um dia para sempre
        assertNull(ExameUtil.calculaDataEntrega("1", "99", "GLI", "1", "9", data("03/06/2024 08:00"), null, new Date()));
    }

    @Test
    void idadeMinimaSemIdadeMaximaAceitaOPaciente() {
        DadosExames exame = new DadosExames("GLI", "Glicose");
        exame.setSexo("A");
        exame.setIdadeMin(18);
        exame.setTipoIdadeMin("A");
        // exa_idademax nulo chega como -1
        exame.setIdadeMax(-1);
        exame.setTipoIdadeMax("");
        assertEquals(0, ExameUtil.verificaIdadeSexo(exame, "F", "30 A"));
        assertEquals(3, ExameUtil.verificaIdadeSexo(exame, "F", "10 A"));
    }

    // Exame GLI, material 1, prazo 1 do exame
    private static String entrega(String filial, String base, String convenio, String destino) throws Exception {
        Date data = ExameUtil.calculaDataEntrega(filial, "1", "GLI", "1", convenio, data(base), destino, new Date());
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data);
    }

    private static Date data(String texto) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(texto);
    }
}
