/*
 * Seeds two requisitions dated yesterday that both need a guide, one at 20:00 and one at 10:00. It
 * stores a layout that prints only codigoRequisicao under the report's access module. The screen
 * is given yesterday 18:00 to today 08:00 with the time-interval option on, then printed, and the
 * first preview page must hold only 9601. Both rows fall inside the date range, so only the hour
 * comparison across midnight tells them apart.
 */
package evtevex.laboratorio.relatorios.recepcao;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.relatorio.gerador.PreVisualizacao;
import evtevex.relatorio.gerador.Relatorio;
import evtevex.relatorio.gerador.item.ItemImpressao;
import evtevex.relatorio.gerador.item.Rotulo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Requisições sem pedido com o intervalo de data e hora: de ontem às 18:00 até hoje às 08:00 entra a requisição de
 * ontem às 20:00, e fica de fora a de ontem às 10:00.
 */
class RelatorioSemPedidoTest {

    @AfterEach
    void desfaz() throws Exception {
        BancoLocal.desfazer();
    }

    @Test
    void intervaloDeDataEHoraAtravessaAMeiaNoite() throws Exception {
        Variaveis.filialPadrao = "1";
        // Both requisitions share patient, insurer, doctor, destination and collection site, and
        // differ only in code and req_hora.
        BancoLocal.executar("insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('SPD96', 'RECEPCAO', 1)",
            "insert into convenios (fil_codigo, con_codigo, con_fantasia, con_razao) values (1, 9601, 'IPE', 'IPE')",
            "insert into medico (fil_codigo, med_conselho, med_crm, med_uf, med_nome) values (1, 'CRM', '9601', 'RS', 'DR GUIA')",
            "insert into destino (fil_codigo, des_codigo, des_descricao) values (1, '96', 'BALCAO')",
            "insert into coletas (fil_codigo, col_codigo, col_descricao) values (1, '96', 'SEDE')",
            "insert into paciente (fil_codigo, pac_codigo, pac_nome, pac_sexo) values (1, 9601, 'CARLA GUIA', 'F')",
            "insert into requisicao (fil_codigo, req_codigo, pac_codigo, con_codigo, med_conselho, med_crm, med_uf, usr_codigo, des_codigo, col_codigo,"
                + " req_data, req_hora, req_deveguia, req_excluida) values"
                + " (1, 9601, 9601, 9601, 'CRM', '9601', 'RS', 'SPD96', '96', '96', current_date - 1, '20:00', true, false),"
                + " (1, 9602, 9601, 9601, 'CRM', '9601', 'RS', 'SPD96', '96', '96', current_date - 1, '10:00', true, false)",
            "insert into examerequisicao (fil_codigo, req_codigo, exa_codigo, mco_codigo, exr_excluido) values (1, 9601, 'GLI', 1, false), (1, 9602, 'GLI', 1, false)",
            "delete from relatoriosistema where rel_codigo = " + RelatorioSemPedido.getModuloAcesso(),
            "insert into relatoriosistema (rel_codigo, rel_xml) values (" + RelatorioSemPedido.getModuloAcesso()
                + ", '<relatorio><alturaPagina>10</alturaPagina><larguraPagina>10</larguraPagina><margens><esquerda>0</esquerda>"
                + "<direita>0</direita><superior>0</superior><inferior>0</inferior></margens><bandas><banda><tipoBanda>2</tipoBanda>"
                + "<nome>Detalhe</nome><altura>20</altura><itens><itemBanda><tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem>"
                + "<nome>codigoRequisicao</nome><retangulo><x>0</x><y>0</y><largura>85</largura><altura>16</altura></retangulo><fonte>"
                + "<nome>Dialog</nome><estilo>0</estilo><tamanho>10</tamanho></fonte><corDaFonte>-16777216</corDaFonte>"
                + "<nomeCampo>codigoRequisicao</nomeCampo></itemBanda></itens></banda></bandas></relatorio>')");
        RelatorioSemPedido tela = new RelatorioSemPedido();
        // Dates are written in the day/month/year form the filter fields take, computed from the
        // JVM's current date.
        DateTimeFormatter data = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        Method texto = FrmRelPadrao.class.getDeclaredMethod("setFiltroTexto", String.class, String.class);
        texto.setAccessible(true);
        // Start is yesterday at 18:00: 9602, at 10:00 yesterday, falls before it, and 9601, at
        // 20:00 yesterday, falls after it.
        texto.invoke(tela, "filtroDataInicial", LocalDate.now().minusDays(1).format(data));
        texto.invoke(tela, "filtroHoraInicial", "18:00");
        // End is today at 08:00, later than 9601's 20:00 yesterday.
        texto.invoke(tela, "filtroDataFinal", LocalDate.now().format(data));
        texto.invoke(tela, "filtroHoraFinal", "08:00");
        Method check = FrmRelPadrao.class.getDeclaredMethod("setFiltroCheck", String.class, boolean.class);
        check.setAccessible(true);
        // Turns on intervaloHora, the option under test.
        check.invoke(tela, "intervaloHora", true);
        tela.imprimirPressionado();

        Field painel = FrmRelPadrao.class.getDeclaredField("panelCentro");
        painel.setAccessible(true);
        JPanel panelCentro = (JPanel) painel.get(tela);
        assertEquals(1, panelCentro.getComponentCount(), "sem prévia: nenhuma requisição no intervalo");
        Field campo = PreVisualizacao.class.getDeclaredField("relatorio");
        campo.setAccessible(true);
        Relatorio relatorio = (Relatorio) campo.get(panelCentro.getComponent(0));
        List<String> textos = new ArrayList<String>();
        for (ItemImpressao item : relatorio.getItensDaPagina(0)) {
            textos.add(((Rotulo) item).getTexto());
        }
        // Exactly one label: 9601 is inside the interval and 9602 is left out.
        assertEquals(List.of("9601"), textos);
    }
}
