/*
 * Key object pairing an exam code with a material code, with null turned into empty text so equals
 * and hashCode never fail; the XML generator uses it to key per-pair counters.
 */
package evtevex.laboratorio.triagem.externo.exportadores.maricondi;

public class ExameMaterialMaricondi {

    final String exame;
    final String material;

    ExameMaterialMaricondi(String exame, String material) {
        this.exame = exame == null ? "" : exame;
        this.material = material == null ? "" : material;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ExameMaterialMaricondi) {
            ExameMaterialMaricondi exa = (ExameMaterialMaricondi) o;
            return exame.equals(exa.exame) && material.equals(exa.material);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return exame.hashCode() + material.hashCode();
    }
}
