package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.models.BarangModel

/**
 * Konten bottom sheet edit barang.
 */
@Composable
private fun ColumnScope.editBarangContent(
    barang: BarangModel,
    editNama: MutableState<String>,
    editSatuan: MutableState<String>,
    editJenis: MutableState<String>,
    editHpp: MutableState<String>,
    editHarga: MutableState<String>,
    viewModel: PembelianViewModel
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            "Edit Master Barang", fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
        // Kode is shown read-only and is never passed to saveEditBarang.
        Text("Kode: ${barang.kode}",
            color = MaterialTheme.colorScheme.outline,
            style = MaterialTheme.typography.bodySmall)

        // Each field writes straight into the caller's MutableState, so the values entered persist
        // across recomposition and are read back when saving.
        CommonCompactOutlinedInput(editNama.value,
            { editNama.value = it }, label = "Nama", modifier = Modifier.fillMaxWidth())
        CommonCompactOutlinedInput(editSatuan.value,
            { editSatuan.value = it }, label = "Satuan",
            modifier = Modifier.fillMaxWidth())
        CommonCompactOutlinedInput(editJenis.value,
            { editJenis.value = it }, label = "Jenis",
            modifier = Modifier.fillMaxWidth())
        // The number keyboard is only a hint and does not stop other characters, so the value is
        // still parsed on save.
        CommonCompactOutlinedInput(editHpp.value,
            { editHpp.value = it }, label = "HPP",
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        CommonCompactOutlinedInput(editHarga.value,
            { editHarga.value = it }, label = "Harga Jual",
            modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            CommonCompactOutlinedButton("BATAL",
                onClick = { viewModel.closeEditBarang() },
                modifier = Modifier.weight(1f))
            // Save stays disabled until Nama has non-blank text. Unparseable HPP or Harga Jual
            // becomes 0.0, so an empty field or "1,500" saves as 0.0, while "1.500" saves as 1.5.
            // A blank Jenis is sent as null, but a blank Satuan is sent as typed.
            CommonCompactButton("SIMPAN",
                onClick = {
                    viewModel.saveEditBarang(editNama.value, editSatuan.value,
                        editHpp.value.toDoubleOrNull() ?: 0.0,
                        editHarga.value.toDoubleOrNull() ?: 0.0,
                        editJenis.value.ifBlank { null })
                },
                modifier = Modifier.weight(1f),
                enabled = editNama.value.isNotBlank()
            )
        }
    }
}
