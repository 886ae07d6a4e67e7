/*
 * Checks kit assembly in branch 1 under the PEPS and the UEPS cost modes. dados seeds cell 9501,
 * kit material 9501 and glove material 9502. It adds two glove entries at different unit costs,
 * each with a matching row in both the PEPS and the UEPS cost tables holding its full balance.
 * montar writes the chosen mode into parametros, reloads ParametrosGerais and assembles 3 kits
 * that consume 6 gloves. It saves the assembly with MontagemKitService, reads it back with get,
 * and returns the kit's stock line as "type quantity unitvalue". After all tests the database is
 * undone and the parameters are reloaded, so the mode set here does not stay loaded.
 */
package evtevex.service.estoque;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evtevex.BancoLocal;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.model.bean.estoque.MontagemKitBean;
import evtevex.model.bean.estoque.MontagemKitConsumidoBean;
import evtevex.model.bean.estoque.MontagemKitMaterialBean;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CelulaEstoqueVO;
import evtevex.model.vo.estoque.MaterialVO;
import evtevex.model.vo.estoque.MontagemKitVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Montagem de kits na filial 1 com o custo do estoque por PEPS e por UEPS ("Cálculo de estoque" dos parâmetros): as
 * luvas que o kit consome custam o das suas entradas na ordem do custo, a mais antiga primeiro no PEPS, a mais nova
 * no UEPS; a montagem gravada é lida de volta com o seu material.
 */
class MontagemKitServiceTest {

    @BeforeAll
    static void dados() throws Exception {
        // These static values are set once for the whole class and are not restored in desfaz.
        Variaveis.filialPadrao = "1";
        Variaveis.login = "ANA";
        BancoLocal.executar("insert into celulaestoque (fil_codigo, cel_codigo, cel_descricao, cel_padrao) values (1, 9501, 'ALMOXARIFADO TESTE', true)",
            "insert into material (fil_codigo, mat_codigo, mat_descricao, mat_fichatecnica) values (1, 9501, 'KIT TESTE', true), (1, 9502, 'LUVA TESTE', false)",
            "insert into usuario (usr_codigo, usr_nome, fil_codigo) values ('ANA', 'ANA', 1)",
            "update filiais_postocoleta set usr_codestoque = 'ANA' where fil_codigo = 1",
            // 10 luvas a 0,40 há um mês e 10 a 0,60 ontem, com o saldo de custo de cada entrada
            "insert into lanctoestoque (fil_codigo, lce_codigo, cel_codigo, mat_codigo, lce_datahora, lce_tipoorigem, lce_quantidade, lce_tipo, lce_situacao, lce_conciliacao, usr_codigo) values"
                + " (1, 99501, 9501, 9502, now() - interval '30 days', 'M', 10, 'E', 'O', now() - interval '30 days', 'ANA'),"
                + " (1, 99502, 9501, 9502, now() - interval '1 day', 'M', 10, 'E', 'O', now() - interval '1 day', 'ANA')",
            "insert into lanctoestoquepeps (fil_codigo, pep_codigo, lce_codigo, pep_quantidade, pep_saldorestante, pep_valorunitario) values (1, 99501, 99501, 10, 10, 0.40), (1, 99502, 99502, 10, 10, 0.60)",
            "insert into lanctoestoqueueps (fil_codigo, uep_codigo, lce_codigo, uep_quantidade, uep_saldorestante, uep_valorunitario) values (1, 99501, 99501, 10, 10, 0.40), (1, 99502, 99502, 10, 10, 0.60)");
    }

    @AfterAll
    static void desfaz() throws SQLException {
        BancoLocal.desfazer();
        ParametrosGerais.carregaParametros();
    }

    @Test
    void kitCustaAsEntradasNaOrdemDoCusto() throws Exception {
        // 3 kits de 2 luvas: 6 luvas da entrada de 0,40 no PEPS, da de 0,60 no UEPS; cada kit custa as suas 2
        assertEquals("E 3.0 0.8", montar("P"));
        // In UEPS the 6 gloves come from the newest entry at 0.60, so each kit costs 2 × 0.60 =
        // 1.2. The UEPS rows were seeded apart from the PEPS rows, each still showing a balance of
        // 10.
        assertEquals("E 3.0 1.2", montar("U"));
    }

    @Test
    void consumidosDoKitSeguemAOrdemDoMaterialConsumido() {
        // como MontagemKitConsumidoDao.getConsumidosMaterialKit ordena os consumidos de um material do kit
        ArrayList<MontagemKitConsumidoBean> consumidos = new ArrayList<MontagemKitConsumidoBean>();
        // 9503 is added before 9502, so the list only starts with 9502 if the bean's natural
        // ordering sorts by consumed material.
        consumidos.add(consumido(9503));
        consumidos.add(consumido(9502));
        // Collections.sort uses the compareTo of MontagemKitConsumidoBean. Only the first element
        // is asserted.
        Collections.sort(consumidos);
        assertEquals(9502, consumidos.get(0).getMaterialConsumido().getCodigo().intValue());
    }

    private static MontagemKitConsumidoBean consumido(int codigo) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        MontagemKitVO montagem = new MontagemKitVO();
        montagem.setCodigo(1);
        MontagemKitConsumidoBean consumido = new MontagemKitConsumidoBean();
        consumido.setFilial(filial);
        consumido.setMontagemKit(montagem);
        // Both beans share kit material 9501 and assembly code 1, so only the consumed material
        // separates them in the sort.
        consumido.setMaterial(material(9501));
        consumido.setMaterialConsumido(material(codigo));
        return consumido;
    }

    private static String montar(String calculo) throws Exception {
        // calculo is "P" or "U" and is spliced into the update. carregaParametros has to follow
        // it, or the service would still use the mode loaded earlier.
        BancoLocal.executar("update parametros set par_perguntarvalorestoque = '" + calculo + "'");
        ParametrosGerais.carregaParametros();
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        UsuarioVO usuario = new UsuarioVO();
        usuario.setCodigo("ANA");
        CelulaEstoqueVO celula = new CelulaEstoqueVO();
        celula.setCodigo(9501);
        MontagemKitConsumidoBean luvas = new MontagemKitConsumidoBean();
        luvas.setFilial(filial);
        luvas.setMaterial(material(9501));
        luvas.setMaterialConsumido(material(9502));
        // 6.0 is the total number of gloves for the whole assembly of 3 kits, 2 per kit. That is
        // how 6 × 0.40 / 3 gives 0.8 per kit.
        luvas.setQuantidade(6.0);
        MontagemKitMaterialBean kit = new MontagemKitMaterialBean();
        kit.setFilial(filial);
        kit.setMaterial(material(9501));
        kit.setQuantidade(3.0);
        // Origin and destination are both cell 9501, the cell where the seeded glove entries sit.
        kit.setCelulaOrigem(celula);
        kit.setCelulaDestino(celula);
        kit.setMateriaisConsumidos(new ArrayList<MontagemKitConsumidoBean>());
        kit.getMateriaisConsumidos().add(luvas);
        MontagemKitBean montagem = new MontagemKitBean();
        montagem.setFilial(filial);
        montagem.setDataHora(new Date());
        montagem.setUsuario(usuario);
        montagem.setMateriais(new ArrayList<MontagemKitMaterialBean>());
        montagem.getMateriais().add(kit);
        // The lines below read montagem.getCodigo(), so this call must fill in the assembly's
        // code. Otherwise get and the final query would fail.
        new MontagemKitService().gravaAutoCopiaSemCommit(montagem, 0, "1", null);

        // lida de volta pela filial e pelo código, com o kit montado
        MontagemKitBean lida = (MontagemKitBean) new MontagemKitService().get("1", montagem.getCodigo().toString());
        // The read-back must bring its kit list with the material, not just the header row.
        assertEquals(9501, lida.getMateriais().get(0).getMaterial().getCodigo().intValue());
        // The join follows the assembly's links into lanctoestoque and keeps only kit material
        // 9501, which leaves out the glove lines. The concatenation gives strings such as "E 3.0
        // 0.8", and valor takes the first row only.
        return valor("select l.lce_tipo || ' ' || l.lce_quantidade || ' ' || l.lce_valorunitario from montagemkitlanctoestoque m join lanctoestoque l"
            + " on l.fil_codigo = m.fil_codigo and l.lce_codigo = m.lce_codigo where m.fil_codigo = 1 and m.mnt_codigo = " + montagem.getCodigo() + " and l.mat_codigo = 9501");
    }

    private static MaterialVO material(int codigo) {
        FilialVO filial = new FilialVO();
        filial.setCodigo(1);
        MaterialVO material = new MaterialVO();
        material.setFilial(filial);
        material.setCodigo(codigo);
        return material;
    }

    /**
     * Returns the first column of the first row as text, or null when the query finds nothing.
     */
    private static String valor(String sql) throws SQLException {
        Statement st = Conexao.getStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }
}
