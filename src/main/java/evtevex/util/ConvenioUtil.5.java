package evtevex.util;

public class ConvenioUtil {

    /**
     * Retorna o Relatorio Nova Fatura (Faturamento de Exames) Sem Material Clinicas
     */
    public static String getModeloFaturaNovaSemMaterialClinicas() {
        // Builds the whole layout as one XML string in a fresh builder, so each call returns its
        // own String. No line breaks are appended, so the result is a single line. The leading
        // spaces fall only between tags and must stay out of element values, where XML would keep
        // them as part of the text. Every nomeCampo and every name used in an expression must
        // exist in the data given to the report; nothing here checks that. Labels hold non-ASCII
        // letters (Início, Emissão, Convênio, Página, requisições, cobrança), so this file must be
        // compiled with the encoding it is saved in.
        StringBuilder modelo = new StringBuilder();
        modelo.append("<relatorio>");
        // 29.7 by 21.0 is the A4 sheet. With left and right margins of 1.5 each, the printable
        // width is 21.0 - 1.5 - 1.5 = 18.0.
        modelo.append("  <alturaPagina>29.7</alturaPagina>");
        modelo.append("  <larguraPagina>21.0</larguraPagina>");
        modelo.append("  <margens><esquerda>1.5</esquerda><direita>1.5</direita><superior>0.70555556</superior><inferior>0.84666663</inferior></margens>");
        modelo.append("  <linhasGuias></linhasGuias>");
        modelo.append("  <bandas>");
        modelo.append("    <banda>");
        // The bands are listed with tipoBanda 0 through 5, one of each. Their names do not follow
        // that order: Banda5 comes third, Banda4 fourth, Banda6 fifth and Banda3 last. Refer to a
        // band by its nome, never by its number.
        modelo.append("      <tipoBanda>0</tipoBanda>");
        modelo.append("      <nome>Banda1</nome>");
        // Altura 66 is where the lowest item ends: Forma1 at y 60 plus its height of 6. Any item
        // placed lower needs a taller band.
        modelo.append("      <altura>66</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem>");
        modelo.append("          <nome>Rotulo1</nome>");
        modelo.append("          <retangulo><x>1</x><y>1</y><largura>140</largura><altura>9</altura></retangulo>");
        modelo.append("          <fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte>");
        modelo.append("          <bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>");
        modelo.append("          <corDaFonte>-16777216</corDaFonte>");
        modelo.append("          <alinhamentoHorizontal>2</alinhamentoHorizontal>");
        modelo.append("          <texto>Faturamento de exames</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem>");
        modelo.append("          <nome>CampoBanco1</nome>");
        modelo.append("          <retangulo><x>1</x><y>9</y><largura>353</largura><altura>8</altura></retangulo>");
        modelo.append("          <fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte>");
        modelo.append("          <bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas>");
        modelo.append("          <corDaFonte>-16777216</corDaFonte>");
        modelo.append("          <alinhamentoHorizontal>2</alinhamentoHorizontal>");
        modelo.append("          <nomeCampo>razaoSocialFilial</nomeCampo>");
        modelo.append("          <mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco2</nome><retangulo><x>1</x><y>29</y><largura>353</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>enderecoFilial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Joins bairro, three spaces, cidade, a hyphen with no spaces around it, and estado. The
        // quotes around the literals are escaped as \" so they survive the Java string.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao1</nome><retangulo><x>2</x><y>39</y><largura>352</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><expressao>descricaoBairroFilial + \"   \" + descricaoCidadeFilial + \"-\" + estadoCidadeFilial</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The rectangle puts the CNPJ at y 19, between razão social at y 9 and endereço at y 29,
        // even though it is appended after both.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco4</nome><retangulo><x>1</x><y>19</y><largura>353</largura><altura>8</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>cnpjFilial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        
        modelo.append("        <itemBanda>");
        // The labels at x 375 pair with values at x 447 by equal y: Fatura at 1, Início at 11, Fim
        // at 20, Emissão at 30 and Vencimento at 40. The pairing comes from y alone, not from
        // append order, so moving a label means moving its value as well.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo2</nome><retangulo><x>375</x><y>1</y><largura>49</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fatura:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco5</nome><retangulo><x>447</x><y>1</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>codigoFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo3</nome><retangulo><x>375</x><y>11</y><largura>38</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Início:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo4</nome><retangulo><x>375</x><y>20</y><largura>37</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Fim:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo5</nome><retangulo><x>375</x><y>40</y><largura>67</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Vencimento:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo6</nome><retangulo><x>375</x><y>30</y><largura>59</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Emissão:</texto>");
        modelo.append("        </itemBanda>");

        modelo.append("        <itemBanda>");
        // Appended before the Emissão value, but y 40 places it on the Vencimento row, below
        // Emissão at y 30.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco6</nome><retangulo><x>447</x><y>40</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataVencimentoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The date masks write the year as aaaa. In SimpleDateFormat, 'a' is the AM/PM marker, so
        // these masks are not SimpleDateFormat patterns and should not be handed to one.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco7</nome><retangulo><x>447</x><y>11</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataInicioFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco8</nome><retangulo><x>447</x><y>20</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataFinalFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco9</nome><retangulo><x>447</x><y>30</y><largura>60</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>dataEmissaoFatura</nomeCampo><mascara>dd/MM/aaaa</mascara>");
        modelo.append("        </itemBanda>");
        
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo7</nome><retangulo><x>1</x><y>49</y><largura>56</largura><altura>13</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Convênio:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The convênio name starts at x 62, just after the 56-wide label at x 1, and runs 443 wide
        // to x 505.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco10</nome><retangulo><x>62</x><y>49</y><largura>443</largura><altura>13</altura></retangulo><fonte><nome>Arial</nome><estilo>1</estilo><tamanho>10</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>razaoSocialConvenio</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Drawn from x 1 with width 507, the same span as Forma2 in the last band. Its bottom at
        // 60 + 6 = 66 meets the band's altura exactly.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma1</nome><retangulo><x>1</x><y>60</y><largura>507</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>1</tipoBanda>");
        modelo.append("      <nome>Banda2</nome>");
        // Altura 9 leaves room for the fields at y 1, which are 6 high and end at 7.
        modelo.append("      <altura>9</altura>");
        // The group key is codigoRequisicao, which Banda4 shows as valorExamesCHRequisicao and
        // valorExamesRequisicao. Nothing in this template sums values: those subtotals, like every
        // total below, must arrive as ready fields.
        modelo.append("      <campoChave>codigoRequisicao</campoChave>");
        // Banda2 reaches its child band and its group-footer band only through these names. They
        // must match the nome of Banda5 and Banda4 further down, so renaming either band means
        // changing it here too.
        modelo.append("      <nomeBandaFilha>Banda5</nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo>Banda4</nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // The eight-zero mask fixes the code's printed form. The column is 62 wide, and the date
        // starts at x 69.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco11</nome><retangulo><x>1</x><y>1</y><largura>62</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoRequisicao</nomeCampo><mascara>00000000</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // dd/MM leaves out the year; the header's period dates carry it.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco12</nome><retangulo><x>69</x><y>1</y><largura>36</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>dataRequisicao</nomeCampo><mascara>dd/MM</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco13</nome><retangulo><x>112</x><y>1</y><largura>168</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>nomePaciente</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco14</nome><retangulo><x>287</x><y>1</y><largura>85</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>matriculaRequisicao</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco15</nome><retangulo><x>380</x><y>1</y><largura>125</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>nomeMedico</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>2</tipoBanda>");
        modelo.append("      <nome>Banda5</nome>");
        // Altura 7 equals y 1 plus the fields' height of 6. A taller field needs a taller band.
        modelo.append("      <altura>7</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco18</nome><retangulo><x>8</x><y>1</y><largura>39</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>codigoExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco19</nome><retangulo><x>52</x><y>1</y><largura>28</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>abreviaturaMaterial</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco20</nome><retangulo><x>88</x><y>1</y><largura>193</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>descricaoExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco21</nome><retangulo><x>288</x><y>1</y><largura>83</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><nomeCampo>ambExame</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");

        modelo.append("        <itemBanda>");
        // chExame and valorExame share x and width with the Banda4 subtotals (395 with width 53,
        // and 454 with width 54). This keeps per-exam values and per-requisition subtotals in the
        // same columns, so change both bands together.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco22</nome><retangulo><x>395</x><y>1</y><largura>53</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>chExame</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco23</nome><retangulo><x>454</x><y>1</y><largura>54</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExame</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>3</tipoBanda>");
        modelo.append("      <nome>Banda4</nome>");
        // Altura 10 equals y 1 plus the subtotal items' height of 9.
        modelo.append("      <altura>10</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // Same x, width and mask as chExame, so the CH subtotal sits under the CH column.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco16</nome><retangulo><x>395</x><y>1</y><largura>53</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExamesCHRequisicao</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco17</nome><retangulo><x>454</x><y>1</y><largura>54</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorExamesRequisicao</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The label ends at x 338 + 49 = 387, before the first subtotal starts at x 395.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo8</nome><retangulo><x>338</x><y>1</y><largura>49</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>4</tipoBanda>");
        modelo.append("      <nome>Banda6</nome>");
        // Altura 152 holds Texto1, which starts at y 101 and is 50 high, ending at 151.
        modelo.append("      <altura>152</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        // These labels sit at x 205 and are 158 wide, ending at 363. Each value sits at x 422 on
        // the label's y, in rows 10 apart: requisições at 8, exames at 18, total at 28, CH at 38,
        // subtotal at 48, desconto at 58, adicional at 68 and despesas at 78.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo9</nome><retangulo><x>205</x><y>8</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de requisições:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo10</nome><retangulo><x>205</x><y>18</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Quantidade de exames:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco24</nome><retangulo><x>422</x><y>8</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeRequisicoesFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco25</nome><retangulo><x>422</x><y>18</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>quantidadeExamesFatura</nomeCampo><mascara></mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo11</nome><retangulo><x>205</x><y>28</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo12</nome><retangulo><x>205</x><y>38</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total dos exames (CH):</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo13</nome><retangulo><x>205</x><y>48</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Subtotal:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo14</nome><retangulo><x>205</x><y>68</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Adicional:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo15</nome><retangulo><x>205</x><y>78</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Despesas de cobrança:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo16</nome><retangulo><x>205</x><y>87</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Total geral:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Money fields use the mask R$ #.##0,00, with a dot as the group separator and a comma
        // before the decimals. The CH fields use the same pattern without the currency prefix.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco26</nome><retangulo><x>422</x><y>28</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco27</nome><retangulo><x>422</x><y>38</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalCHFatura</nomeCampo><mascara>#.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco29</nome><retangulo><x>422</x><y>68</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorAdicionalFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco30</nome><retangulo><x>422</x><y>78</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>valorDespesaCobrancaFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Appended after the other labels, but y 58 places Desconto between Subtotal at 48 and
        // Adicional at 68.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Rotulo</tipoItem><nome>Rotulo17</nome><retangulo><x>205</x><y>58</y><largura>158</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><texto>Desconto:</texto>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The mask shows the value followed by a % sign. TotalGeral divides the same value by 100.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>CampoBanco28</nome><retangulo><x>422</x><y>58</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>percentualDescontoFatura</nomeCampo><mascara>#.##0,00 %</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Binds totalExamesFatura, the same field as CampoBanco26, so the Subtotal line prints the
        // total before the discount. The discount is applied only inside TotalGeral.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.CampoBanco</tipoItem><nome>SubTotal</nome><retangulo><x>422</x><y>48</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><nomeCampo>totalExamesFatura</nomeCampo><mascara>R$ #.##0,00</mascara>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Total geral is computed here from the raw fields and does not read the SubTotal item.
        // The discount is a percentage of totalExamesFatura, and the additional value and the
        // collection expense are then added. With a total of 1000,00, a discount of 10, an
        // additional 50,00 and an expense of 20,00: 1000 - 1000 * 10 / 100 = 900, then 900 + 50 +
        // 20 = 970,00. Because of the division by 100, percentualDescontoFatura is taken in
        // percentage points (10 for ten percent). A discount of zero leaves the total unchanged.
        // The arguments of numero are separated by a semicolon, and the mask is a quoted literal,
        // so its quotes stay escaped as \".
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>TotalGeral</nome><retangulo><x>422</x><y>88</y><largura>85</largura><altura>9</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><expressao>numero((totalExamesFatura - (totalExamesFatura * percentualDescontoFatura / 100)) + valorAdicionalFatura + valorDespesaCobrancaFatura; \"R$ #.##0,00\")</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The free text comes from mensagemFatura in a box 302 wide and 50 high at y 101, under
        // the totals, with quebrarPalavras off.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Texto</tipoItem><nome>Texto1</nome><retangulo><x>205</x><y>101</y><largura>302</largura><altura>50</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><quebrarPalavras>false</quebrarPalavras><nomeCampo>mensagemFatura</nomeCampo>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("    <banda>");
        modelo.append("      <tipoBanda>5</tipoBanda>");
        modelo.append("      <nome>Banda3</nome>");
        // Altura 9 holds the line at y 1, 2 high, and the expressions at y 3, 6 high, which end at
        // 9.
        modelo.append("      <altura>9</altura>");
        modelo.append("      <campoChave></campoChave>");
        modelo.append("      <nomeBandaFilha></nomeBandaFilha>");
        modelo.append("      <nomeBandaRodapeGrupo></nomeBandaRodapeGrupo>");
        modelo.append("      <itens>");
        modelo.append("        <itemBanda>");
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Forma</tipoItem><nome>Forma2</nome><retangulo><x>1</x><y>1</y><largura>507</largura><altura>2</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>12</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>0</alinhamentoHorizontal><tipo>2</tipo><corLinha>-16777216</corLinha><corPreenchimento>-1</corPreenchimento><alinhamentoVertical>0</alinhamentoVertical><espessura>1</espessura>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // Arguments inside expressions are separated by ';', as in zero(paginaCorrente; 3). String
        // literals are escaped as \" so they reach the expression as quotes. This item spans x 373
        // to 509, opposite the timestamp at x 1.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao2</nome><retangulo><x>373</x><y>3</y><largura>136</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>4</alinhamentoHorizontal><expressao>\"Página: \" + zero(paginaCorrente; 3) + \"/\" + zero(quantidadePaginas; 3)</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("        <itemBanda>");
        // The timestamp format uses the same aaaa year letters as the field masks.
        modelo.append("          <tipoItem>evtevex.relatorio.gerador.item.Expressao</tipoItem><nome>Expressao3</nome><retangulo><x>1</x><y>3</y><largura>136</largura><altura>6</altura></retangulo><fonte><nome>Arial</nome><estilo>0</estilo><tamanho>7</tamanho></fonte><bordas><esquerda>false</esquerda><direita>false</direita><superior>false</superior><inferior>false</inferior></bordas><corDaFonte>-16777216</corDaFonte><alinhamentoHorizontal>2</alinhamentoHorizontal><expressao>data(dataHoraCorrente; \"dd/MM/aaaa hh:mm\")</expressao>");
        modelo.append("        </itemBanda>");
        modelo.append("      </itens>");
        modelo.append("    </banda>");
        modelo.append("  </bandas>");
        modelo.append("</relatorio>");

        return modelo.toString();
    }
}
